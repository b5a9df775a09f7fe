/*
 * Checks cluster information, node settings and the refusal to open a cluster on the started
 * program, which is a single node. nodeAndConnectionSettings changes the node name and the
 * protocol, and restores both in a finally block so the other tests still see the defaults.
 */
package com.fr.decision.webservice.v10.cluster;

import com.fr.decision.RunningServer;
import com.fr.decision.webservice.bean.cluster.ClusterNodeBean;
import com.fr.decision.webservice.exception.cluster.DecisionNotTransferredException;
import org.junit.ClassRule;
import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The cluster jobs on the started program, which runs as one node and is never clustered.
 */
public class ClusterServiceJobsTest {

    @ClassRule
    public static RunningServer server = new RunningServer();

    private final ClusterService service = ClusterService.getInstance();

    @Test
    public void overviewOfOneNode() throws Exception {
        Map<String, Object> info = service.getClusterInfo();
        ClusterStatus status = (ClusterStatus) info.get("clusterStatus");
        assertFalse(status.isOpen());
        assertFalse(status.isRunning());
        assertEquals("auto", info.get("fileConsistenceMode"));
        assertFalse(info.containsKey("fileService"));
        // The status service reports running even though the cluster itself is neither open nor
        // running.
        assertEquals(true, ((Map) info.get("statusService")).get("running"));
        assertEquals(1, ((List) info.get("clusterNode")).size());

        ClusterNodeBean node = service.getAllClusterNodes().get(0);
        assertEquals("webroot", node.getAppName());
        assertEquals("decision", node.getServletName());
        assertFalse(node.isCalibrationNode());
        assertTrue(service.getAvailableAddresses(node.getId()).contains("127.0.0.1"));
        // An unknown node id gives an empty address list, not an exception.
        assertTrue(service.getAvailableAddresses("no-such-node").isEmpty());
    }

    @Test
    public void nodeAndConnectionSettings() throws Exception {
        ClusterNodeBean node = service.getAllClusterNodes().get(0);
        String name = node.getNodeName();
        try {
            node.setNodeName("main");
            // The whole node bean is written back with only its name changed.
            service.setClusterNode(node);
            assertEquals("main", service.getAllClusterNodes().get(0).getNodeName());

            service.setConnectionProtocol("udp");
            // The protocol is stored in upper case: "udp" reads back as "UDP".
            assertEquals("UDP", service.getConnectionProtocol());
            try {
                service.setConnectionProtocol("carrier-pigeon");
                fail("an unknown protocol");
            } catch (IllegalArgumentException expected) {
                // A rejected protocol leaves the earlier "UDP" in place.
                assertEquals("UDP", service.getConnectionProtocol());
            }
        } finally {
            // Runs even after a failed assertion, putting back the original name and "TCP".
            node.setNodeName(name);
            service.setClusterNode(node);
            service.setConnectionProtocol("TCP");
        }
    }

    @Test
    public void openingTheClusterIsRefused() throws Exception {
        try {
            service.openCluster();
            fail("one node is never clustered");
        } catch (DecisionNotTransferredException expected) {
            // The refusal leaves the cluster closed.
            assertFalse(service.getClusterStatus().isOpen());
        }
    }
}
