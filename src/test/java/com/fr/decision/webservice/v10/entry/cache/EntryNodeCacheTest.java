/*
 * Exercises the entry caches on an in-memory H2 DBContext holding the authority tables, with
 * AuthorityContext initialised on it and the three entry bean builders registered. Tests add
 * Authority rows through the authority controller, then refreshAll rebuilds the caches, each node
 * cache after the cache it reads. A row added after a refresh stays out of the caches until the
 * next refresh. stop removes the builders and refreshes again, then resets the context and closes
 * the database, undoing start in reverse order.
 */
package com.fr.decision.webservice.v10.entry.cache;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.DeviceType;
import com.fr.decision.authority.base.constant.type.homepage.HomePageUrlType;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.authority.data.HomePageExpandRecord;
import com.fr.decision.authority.entity.AuthorityEntity;
import com.fr.decision.authority.entity.AuthorityObjectEntity;
import com.fr.decision.authority.entity.CustomRoleEntity;
import com.fr.decision.authority.entity.DepRoleEntity;
import com.fr.decision.authority.entity.DepartmentEntity;
import com.fr.decision.authority.entity.ExtraPropertyEntity;
import com.fr.decision.authority.entity.HomePageExpandEntity;
import com.fr.decision.authority.entity.PostEntity;
import com.fr.decision.authority.entity.SoftDataEntity;
import com.fr.decision.authority.entity.UserEntity;
import com.fr.decision.authority.entity.UserRoleMiddleEntity;
import com.fr.decision.cache.DecisionCacheProxy;
import com.fr.decision.webservice.bean.entry.builder.DirectoryBuilder;
import com.fr.decision.webservice.bean.entry.builder.EntryBeanBuilders;
import com.fr.decision.webservice.bean.entry.builder.HomePageBuilder;
import com.fr.decision.webservice.bean.entry.builder.LinkBuilder;
import com.fr.stable.db.DBContext;
import com.fr.stable.db.DBProvider;
import com.fr.stable.db.context.ContextOption;
import com.fr.stable.web.Device;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The node caches build the directory and home page trees from the entries in the database, per
 * device, and follow changes once refreshed.
 */
public class EntryNodeCacheTest {

    private static DBContext db;

    @BeforeClass
    public static void start() throws Exception {
        // The entity classes listed here are the tables the authority data is stored in.
        db = new DBContext("jdbc:h2:mem:entry-cache;DB_CLOSE_DELAY=-1", Arrays.<Class<?>>asList(AuthorityEntity.class,
                AuthorityObjectEntity.class, CustomRoleEntity.class, DepRoleEntity.class, DepartmentEntity.class,
                ExtraPropertyEntity.class, HomePageExpandEntity.class, PostEntity.class, SoftDataEntity.class, UserEntity.class,
                UserRoleMiddleEntity.class));
        // The authority controller writes into this DBContext, so the rows the tests add are what
        // the caches read.
        AuthorityContext.getInstance().init(new ContextOption() {
            @Override
            public DBProvider getDBProvider() {
                return db;
            }
        });
        // Registered before the first refreshAll below.
        EntryBeanBuilders.register(new DirectoryBuilder());
        EntryBeanBuilders.register(new LinkBuilder());
        EntryBeanBuilders.register(new HomePageBuilder());
        refreshAll();
    }

    @AfterClass
    public static void stop() {
        EntryBeanBuilders.reset();
        refreshAll();
        AuthorityContext.reset();
        db.close();
    }

    @Test
    public void directoryTreePerDevice() throws Exception {
        // dir supports every device, while pcLink under it is made with DeviceType.fromInteger(1).
        Authority dir = add(new Authority().displayName("dir").expandType(3).sortIndex(1).deviceType(new DeviceType().supportAll()));
        Authority pcLink = add(new Authority().displayName("pc").parentId(dir.getId()).expandType(5).sortIndex(1)
                .path("http://localhost/pc").deviceType(DeviceType.fromInteger(1)));
        refreshAll();

        Set<String> pc = EntryTreeNodeCache.KEY.get(Device.pc).getAllNodeIdSet();
        // The pc tree also holds the directory root id, above dir.
        assertTrue(pc.containsAll(Arrays.asList("decision-directory-root", dir.getId(), pcLink.getId())));
        Set<String> phone = EntryTreeNodeCache.KEY.get(Device.phone).getAllNodeIdSet();
        assertTrue(phone.contains(dir.getId()));
        // The phone tree keeps dir but not the pc-only link.
        assertFalse(phone.contains(pcLink.getId()));

        Authority later = add(new Authority().displayName("later").parentId(dir.getId()).expandType(5).sortIndex(2)
                .path("http://localhost/later").deviceType(new DeviceType().supportAll()));
        // Added after the last refresh, so the cache does not hold it yet.
        assertFalse(EntryTreeNodeCache.KEY.get(Device.phone).getAllNodeIdSet().contains(later.getId()));
        refreshAll();
        assertTrue(EntryTreeNodeCache.KEY.get(Device.phone).getAllNodeIdSet().contains(later.getId()));
        // The parent names of "later" start with its directory "dir".
        assertEquals("dir", EntryTreeCache.KEY.get(Device.phone).get(later.getId()).getParentNames()[0]);
    }

    @Test
    public void homePageTree() throws Exception {
        // The home page root is stored under its fixed id so that page can name it as parent.
        add(new Authority().id("decision-homepage-root").displayName("home").expandType(2).deviceType(new DeviceType().supportAll()));
        Authority page = add(new Authority().displayName("page").parentId("decision-homepage-root").expandType(2).sortIndex(1)
                .deviceType(new DeviceType().supportAll())
                .expandDataRecord(new HomePageExpandRecord().type(HomePageUrlType.TYPE).pcHomePage("http://localhost/home")));
        refreshAll();

        // Compared as an exact set: only the root and the one page this test added.
        assertEquals(new HashSet<String>(Arrays.asList("decision-homepage-root", page.getId())),
                HomePageNodeCache.KEY.getHomePageNode().getAllNodeIdSet());
    }

    private static Authority add(Authority authority) throws Exception {
        AuthorityContext.getInstance().getAuthorityController().add(authority);
        return authority;
    }

    /**
     * The order the refresh listener keeps: a node cache after the cache it reads.
     */
    private static void refreshAll() {
        for (String key : new String[]{EntryTreeCache.KEY.getKey(), EntryTreeNodeCache.KEY.getKey(),
                HomePageCache.KEY.getKey(), HomePageNodeCache.KEY.getKey()}) {
            // Each cache is refreshed through the shared cache manager by its key string.
            DecisionCacheProxy.getInstance().getDecisionCacheManager().refresh(key);
        }
    }
}
