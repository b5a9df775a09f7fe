/*
 * Starts the program in-process once for the class and creates an admin user placed in a
 * super-user role. The tests then drive `EntryService` with proxy requests whose JWT picks the
 * user and whose User-Agent picks the device. Entries stay in the running server between tests,
 * since nothing deletes them, so each test works under its own new directory or home page names.
 * Tree results are flattened into name lists, each parent before its children, and compared as
 * strings. The assertions expect entries with device type 7 on both the desktop and the phone
 * request, and those with type 1 only on the desktop.
 */
package com.fr.decision.webservice.v10.entry;

import com.fr.decision.RunningServer;
import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.type.authority.ViewAuthorityType;
import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.data.User;
import com.fr.decision.webservice.bean.entry.DirectoryBean;
import com.fr.decision.webservice.bean.entry.EntryBean;
import com.fr.decision.webservice.bean.entry.EntryMoveBean;
import com.fr.decision.webservice.bean.entry.HomePageBean;
import com.fr.decision.webservice.bean.entry.LinkBean;
import com.fr.decision.webservice.exception.entry.EntryNotRemovableException;
import com.fr.decision.webservice.exception.general.DuplicatedNameException;
import com.fr.decision.webservice.exception.general.NoPrivilegeException;
import com.fr.decision.webservice.exception.general.SpecialCharProhibitException;
import com.fr.decision.webservice.exception.general.UnsupportedDeviceException;
import com.fr.security.JwtUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The entry jobs through EntryService on the program started in-process: what an administrator
 * and a plain user see per device while entries are added, edited, moved and deleted.
 */
public class EntryServiceJobsTest {

    /**
     * Parent ids of the top-level directories and of the home pages; `texts` starts its tree walk
     * from `ROOT`.
     */
    private static final String ROOT = "decision-directory-root";
    private static final String HOME_ROOT = "decision-homepage-root";
    /**
     * A phone User-Agent; a request built with a null agent gets the desktop view instead.
     */
    private static final String PHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 16_0 like Mac OS X) Mobile";

    @ClassRule
    public static RunningServer server = new RunningServer();

    /**
     * One shared service instance, whose data lives in the running server and so carries over from
     * one test to the next.
     */
    private static final EntryService service = EntryService.getInstance();
    private static String adminId;

    @BeforeClass
    public static void admin() throws Exception {
        adminId = user("admin");
        // The role gives admin every entry and every action used below, which `user` alone does
        // not give a plain user like bob.
        AuthorityContext.getInstance().getUserController().addUserToCustomRole(adminId, "super-user-custom-role");
    }

    @Test
    public void entriesPerDeviceFollowEveryChange() throws Exception {
        HttpServletRequest pc = request("admin", null);
        HttpServletRequest phone = request("admin", PHONE);
        // The new directory is empty and has no entries on either device.
        String top = service.addDirectory(ROOT, dir("Jobs", 7)).getId();
        assertEquals("[]", tree(pc, top));
        assertEquals("[]", tree(phone, top));

        DirectoryBean sales = service.addDirectory(top, dir("Sales", 7));
        DirectoryBean hr = service.addDirectory(top, dir("HR", 7));
        LinkBean report = service.addLink(sales.getId(), link("Report", 1));
        LinkBean chart = service.addLink(sales.getId(), link("Chart", 7));
        // On the desktop each directory is followed by its links; Report (type 1) is missing on
        // the phone.
        assertEquals("[Sales, Report, Chart, HR]", tree(pc, top));
        assertEquals("[Sales, Chart, HR]", tree(phone, top));

        service.editLink(chart.getId(), link("Chart 2", 7));
        // Switching Sales to type 1 hides it from the phone together with its children, including
        // Chart 2, which is still type 7.
        service.editDirectory(sales.getId(), dir("Sales", 1));
        assertEquals("[Sales, Report, Chart 2, HR]", tree(pc, top));
        assertEquals("[HR]", tree(phone, top));

        // With target HR and a null previous id, Report moves from Sales into HR.
        assertEquals(2, service.moveEntry(move(hr.getId(), null, report.getId())));
        assertEquals("[Sales, Chart 2, HR, Report]", tree(pc, top));
        // After Report leaves Sales, Chart 2 is its first child and has sort index 1.
        assertEquals(1L, service.getEntryById(adminId, chart.getId()).getSortIndex());
        // A tree search returns each match together with its ancestors, so "rep" yields Report, HR
        // and Jobs, and `texts` orders them from the root down.
        assertEquals("[Jobs, HR, Report]", texts(service.searchEntryTree(adminId, "rep")));
        // A list search returns only the matches, and the lower-case "chart" still finds "Chart
        // 2".
        assertEquals("[Chart 2]", texts(service.searchEntryList(pc, "chart")));

        service.addFavoriteEntry(adminId, chart.getId());
        // Adding the same favourite a second time still leaves a single favourite.
        service.addFavoriteEntry(adminId, chart.getId());
        List<EntryBean> favourites = service.getAllFavoriteEntries(pc);
        assertEquals("[Chart 2]", texts(favourites));
        // The full parent name joins the ancestor names from the top down with "/".
        assertEquals("Jobs/Sales", favourites.get(0).getFullParentName());
        assertEquals("[]", texts(service.getAllFavoriteEntries(phone)));

        // Deleting Sales counts two removals, itself and Chart 2, and the favourite that pointed
        // at Chart 2 disappears with it.
        assertEquals(2, service.deleteEntry(sales.getId()));
        assertEquals("[HR, Report]", tree(pc, top));
        assertEquals("[]", texts(service.getAllFavoriteEntries(pc)));
    }

    @Test
    public void homePagesInTheirOrder() throws Exception {
        HomePageBean first = service.addHomePage(homePage("Start", "http://localhost/start"));
        HomePageBean second = service.addHomePage(homePage("Board", "http://localhost/board"));
        // The home page URL comes from the first page in sort order, which is Start while it is
        // still first.
        assertEquals("http://localhost/start", service.getHomePageUrl(adminId).get("pcURL"));
        // Sort indexes start at 1, so the second page added gets 2.
        assertEquals(2L, second.getSortIndex());

        // Moving Board under the home root with a null previous id puts it first, and the home
        // page URL follows it.
        service.moveEntry(move(HOME_ROOT, null, second.getId()));
        assertEquals("http://localhost/board", service.getHomePageUrl(adminId).get("pcURL"));
        assertEquals("[Board, Start]", texts(service.getAllHomePages(adminId)));
        HomePageBean edited = homePage("Start", "http://localhost/new");
        service.editHomePage(first.getId(), edited);
        // After the move, Start is at list position 1, and the edit changed its URL in place.
        assertEquals("http://localhost/new", ((HomePageBean) service.getAllHomePages(adminId).get(1)).getPcHomePage());
    }

    @Test
    public void plainUserSeesGrantedEntriesWithTheirDirectories() throws Exception {
        String bobId = user("bob");
        DirectoryBean finance = service.addDirectory(ROOT, dir("Finance", 7));
        LinkBean budget = service.addLink(finance.getId(), link("Budget", 1));
        LinkBean salaries = service.addLink(finance.getId(), link("Salaries", 7));
        HttpServletRequest pc = request("bob", null);
        // Bob has no grants yet, so his tree shows nothing.
        assertEquals("[]", tree(pc, ROOT));
        service.addFavoriteEntry(bobId, salaries.getId());
        // Salaries is a favourite, yet the search skips it because bob may not view it.
        assertEquals("a favourite the user may not view is not found", "[]", texts(service.searchEntryList(pc, "sal")));
        noPrivilege(pc, budget.getId());

        // Granting view on Budget alone also brings its directory Finance into bob's tree, while
        // Salaries stays hidden.
        AuthorityContext.getInstance().getAuthorityController().setUserAuthorityValue(bobId, AuthorityValue.ACCEPT,
                budget.getId(), ViewAuthorityType.TYPE);
        assertEquals("[Finance, Budget]", tree(pc, ROOT));
        assertEquals("[Finance]", texts(service.getRoots(bobId)));
        assertEquals("[Budget]", texts(service.getEntries(pc, finance.getId())));
        final List<String> redirects = new ArrayList<String>();
        service.accessEntry(pc, response(redirects), bobId, budget.getId(), false);
        assertEquals(Collections.singletonList("http://localhost/Budget"), redirects);
        try {
            // Budget is type 1, so the phone request is refused before any redirect, and the list
            // keeps its single entry.
            service.accessEntry(request("bob", PHONE), response(redirects), bobId, budget.getId(), false);
            fail();
        } catch (UnsupportedDeviceException expected) {
            assertEquals(1, redirects.size());
        }
    }

    @Test
    public void refusedChanges() throws Exception {
        DirectoryBean top = service.addDirectory(ROOT, dir("Top", 7));
        DirectoryBean inner = service.addDirectory(top.getId(), dir("Inner", 7));
        try {
            // A second "Inner" under the same parent is refused.
            service.addDirectory(top.getId(), dir("Inner", 7));
            fail();
        } catch (DuplicatedNameException expected) {
        }
        try {
            LinkBean bad = link("Bad", 7);
            // A path containing "<" or ">" is refused before the link is stored.
            bad.setPath("http://localhost/<script>");
            service.addLink(top.getId(), bad);
            fail();
        } catch (SpecialCharProhibitException expected) {
        }
        // Moving Top into its own child, into the home root, or under an unknown id is each
        // refused with the same exception.
        for (String target : Arrays.asList(inner.getId(), HOME_ROOT, "missing")) {
            try {
                service.moveEntry(move(target, null, top.getId()));
                fail(target);
            } catch (EntryNotRemovableException expected) {
            }
        }
        // After the refused changes, Top still holds only Inner.
        assertEquals("[Inner]", texts(service.getEntries(adminId, top.getId(), 1)));
    }

    private static void noPrivilege(HttpServletRequest req, String entryId) throws Exception {
        try {
            service.accessEntry(req, response(new ArrayList<String>()), "bob", entryId, false);
            fail();
        } catch (NoPrivilegeException expected) {
        }
    }

    /**
     * The names under the entry, each before its children, siblings by sort index.
     */
    private static String tree(HttpServletRequest req, String topId) throws Exception {
        List<String> result = new ArrayList<String>();
        // `getEntryTree` gives a flat collection linked by `pId`, and the walk begins below
        // `topId`, so the top entry itself is left out.
        addChildren(service.getEntryTree(req), topId, result);
        return result.toString();
    }

    /**
     * The names in tree order where the parents are among the beans, the others after them.
     */
    private static String texts(Collection<? extends EntryBean> beans) {
        // Beans whose parent chain does not reach `ROOT` are added afterwards in collection order,
        // and a name that is already in the list is not added again.
        List<String> result = new ArrayList<String>();
        addChildren(beans, ROOT, result);
        for (EntryBean bean : beans) {
            if (!result.contains(bean.getText())) {
                result.add(bean.getText());
            }
        }
        return result.toString();
    }

    /**
     * A depth-first walk in which siblings keep the order of the collection, so the expected lists
     * depend on the order in which the service returns its beans.
     */
    private static void addChildren(Collection<? extends EntryBean> beans, String parentId, List<String> result) {
        for (EntryBean bean : beans) {
            if (parentId.equals(bean.getpId())) {
                result.add(bean.getText());
                addChildren(beans, bean.getId(), result);
            }
        }
    }

    private static EntryMoveBean move(String targetId, String prevId, String id) {
        EntryMoveBean bean = new EntryMoveBean();
        bean.setTargetId(targetId);
        bean.setPrevId(prevId);
        // Each move carries exactly one entry id.
        bean.setMoveEntryIds(new String[]{id});
        return bean;
    }

    private static DirectoryBean dir(String text, int device) {
        DirectoryBean bean = new DirectoryBean();
        bean.setText(text);
        bean.setDeviceType(device);
        return bean;
    }

    private static LinkBean link(String text, int device) {
        LinkBean bean = new LinkBean();
        bean.setText(text);
        bean.setPath("http://localhost/" + text.replace(' ', '-'));
        bean.setDeviceType(device);
        return bean;
    }

    private static HomePageBean homePage(String text, String pcPage) {
        HomePageBean bean = new HomePageBean();
        bean.setText(text);
        bean.setpId(HOME_ROOT);
        bean.setHomePageType(1);
        bean.setPcHomePage(pcPage);
        return bean;
    }

    private static String user(String name) throws Exception {
        User user = new User().userName(name).realName(name).password("pw").enable(true)
                .creationType(ManualOperationType.KEY).lastOperationType(ManualOperationType.KEY);
        AuthorityContext.getInstance().getUserController().add(user);
        return user.getId();
    }

    private static HttpServletRequest request(String user, final String agent) {
        // The token is made for the user name, and the service reads it from the "Authorization"
        // header as a Bearer token.
        final String token = JwtUtils.createDefaultJWT(user);
        return proxy(HttpServletRequest.class, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Only "Authorization" and "User-Agent" get a value, and every other header and
                // every other request method returns null.
                if ("getHeader".equals(method.getName())) {
                    return "Authorization".equals(args[0]) ? "Bearer " + token : "User-Agent".equals(args[0]) ? agent : null;
                }
                return null;
            }
        });
    }

    private static HttpServletResponse response(final List<String> redirects) {
        return proxy(HttpServletResponse.class, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Records every redirect target, so a test can check both where a redirect went
                // and that none happened.
                if ("sendRedirect".equals(method.getName())) {
                    redirects.add((String) args[0]);
                }
                return null;
            }
        });
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        // The cast gives the typed proxy back without an unchecked conversion.
        return type.cast(Proxy.newProxyInstance(EntryServiceJobsTest.class.getClassLoader(), new Class<?>[]{type}, handler));
    }
}
