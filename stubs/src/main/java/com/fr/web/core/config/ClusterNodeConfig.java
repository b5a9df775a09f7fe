// Replacement for the settings of the cluster's nodes: the node names, addresses and ports live in the cluster
// view (com.fr.cluster.ClusterBridge); this is the configuration that a change to them is made under.
package com.fr.web.core.config;

import com.fr.config.Configuration;

public class ClusterNodeConfig extends Configuration {
}
