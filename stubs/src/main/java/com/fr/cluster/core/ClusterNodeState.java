// Replacement for the cluster framework's node states.
package com.fr.cluster.core;

public enum ClusterNodeState {
    Member
}
