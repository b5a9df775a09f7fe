// Replacement for the cluster RPC's proxy factory. One node only: a proxy is the local object itself.
package com.fr.cluster.rpc.proxy;

public class RPCProxyFactory {

    public <T> Builder<T> newBuilder(T target) {
        return new Builder<T>(target);
    }

    public static class Builder<T> {

        private final T target;

        Builder(T target) {
            this.target = target;
        }

        public Builder<T> setCustomInvokeStrategy(RPCTargetSwitcher switcher) {
            return this;
        }

        public Builder<T> setTimeout(long timeout) {
            return this;
        }

        public T build() {
            return target;
        }
    }
}
