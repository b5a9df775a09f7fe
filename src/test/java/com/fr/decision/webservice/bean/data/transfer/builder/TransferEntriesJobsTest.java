/*
 * Exports entries with their permissions from one RunningServer as JSON and imports them into a
 * second RunningServer through TransferDataFactory. Only the JSON string passes between the two.
 * The first test builds folders, links and home pages plus grants for users, a role, a department
 * post and a post. It then checks the imported paths, device types, authority records and home
 * page targets, and that a second import updates instead of failing. The second test checks that
 * an import is refused when an entry of another kind already holds the name. The helpers create
 * people and entries, build import beans and format authority records for comparison.
 */
package com.fr.decision.webservice.bean.data.transfer.builder;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fr.decision.RunningServer;
import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.type.authority.ViewAuthorityType;
import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.controller.AuthorityController;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.authority.data.AuthorityRecord;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.HomePageExpandRecord;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.User;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportDataBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportDisplayDataBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportResultBean;
import com.fr.decision.webservice.bean.entry.DirectoryBean;
import com.fr.decision.webservice.bean.entry.EntryBean;
import com.fr.decision.webservice.bean.entry.HomePageBean;
import com.fr.decision.webservice.bean.entry.LinkBean;
import com.fr.decision.webservice.v10.entry.EntryService;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Entries with their permissions leave one program's data (its own home folder and database) as
 * JSON and enter another's through TransferDataFactory and the entry builder.
 */
public class TransferEntriesJobsTest {

    /**
     * Serialises the export beans in the first server and reads them back in the second.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Test
    public void entriesWithPermissionsMoveToAnotherProgram() throws Exception {
        // Declared outside the first try block so the package outlives the first server.
        String json;
        RunningServer first = new RunningServer();
        // before and after bracket each server. after runs in a finally block, so a failing step
        // still shuts the server down.
        first.before();
        try {
            // The first server also has the user "ann", but the second server does not. Her grant
            // therefore has no target after import and is missing from records(chart).
            Map<String, String> people = people("ann");
            // Sales and its child East are folders with device type 7. Neither is exported itself.
            String east = directory(directory("decision-directory-root", "Sales", 7), "East", 7);
            // The link gets device type 1, which the import must keep.
            String chart = link(east, "Chart", "http://localhost/chart", 1);
            HomePageBean home = new HomePageBean();
            home.setText("Home");
            home.setpId("decision-homepage-root");
            home.setHomePageType(1);
            home.setPcHomePage("http://localhost/home");
            String page = EntryService.getInstance().addHomePage(home).getId();
            String sales = link(directory("decision-directory-root", "Exports", 7), "Q-Sales", "http://localhost/q", 5);
            // The bean is reused for a second home page of type 2. Its pc home page is the entry
            // id of Q-Sales, which the import must remap to the new id.
            home.setText("Start");
            home.setHomePageType(2);
            home.setPcHomePage(sales);
            String start = EntryService.getInstance().addHomePage(home).getId();
            AuthorityController authority = AuthorityContext.getInstance().getAuthorityController();
            // Chart gets grants for two users, the role and the Finance/Clerk department post.
            // Home gets a rejection for the Clerk post.
            authority.setUserAuthorityValue(people.get("bob"), AuthorityValue.ACCEPT, chart, ViewAuthorityType.TYPE);
            authority.setUserAuthorityValue(people.get("ann"), AuthorityValue.ACCEPT, chart, ViewAuthorityType.TYPE);
            authority.setCustomAuthorityValue(people.get("Analysts"), AuthorityValue.ACCEPT, chart, ViewAuthorityType.TYPE);
            authority.setDepAuthorityValue(people.get("Finance"), people.get("Clerk"), AuthorityValue.ACCEPT, chart, ViewAuthorityType.TYPE);
            authority.setPostAuthorityValue(people.get("Clerk"), AuthorityValue.REJECT, page, ViewAuthorityType.TYPE);
            // The home page that shows Q-Sales comes before it in the package.
            json = MAPPER.writeValueAsString(new TransferExportDataBean[]{
                    TransferDataFactory.buildExportData(chart, 0, true, true), TransferDataFactory.buildExportData(page, 0, true, true),
                    TransferDataFactory.buildExportData(start, 0, true, true), TransferDataFactory.buildExportData(sales, 0, true, true)});
        } finally {
            first.after();
        }

        // A fresh server, whose people and entries get ids of their own.
        RunningServer second = new RunningServer();
        second.before();
        try {
            // Only the default user and the role, department and post exist here, under new ids.
            Map<String, String> people = people();
            String bob = people.get("bob");
            // Before the import, that user sees no entries of type 1.
            assertEquals(Collections.<EntryBean>emptyList(), EntryService.getInstance().getEntryTreeByEntryType(bob, 1));
            // Exports already exists here with device type 4, so Q-Sales, exported with 5, is
            // narrowed to 4.
            directory("decision-directory-root", "Exports", 4);
            TransferExportDataBean[] exported = MAPPER.readValue(json, TransferExportDataBean[].class);
            // All four packages must import. The import message is printed if one fails.
            List<TransferImportResultBean> results = importAll(exported);
            assertEquals(4, results.size());
            for (TransferImportResultBean result : results) {
                assertTrue(result.getImportMsg(), result.isImportResult());
            }

            Authority chart = find("Chart");
            assertEquals("http://localhost/chart", chart.getPath());
            assertEquals("Sales/East", EntryService.getInstance().getEntryFullPath(find("East")));
            // An entry keeps its own devices, narrowed to its parent's; folders made on the way take their parent's.
            assertEquals(1, chart.getDeviceType().toInteger());
            // East was created during the import and takes Sales' 7. Chart keeps its own 1 within
            // that 7.
            assertEquals(7, find("East").getDeviceType().toInteger());
            assertEquals(4, find("Q-Sales").getDeviceType().toInteger());
            // The records are keyed by role type ordinal and then role id, which puts DEP before
            // CUSTOM before USER. The department record uses this server's own dep role id for
            // Finance/Clerk.
            assertEquals(AuthorityContext.getInstance().getDepartmentController().getDepRole(people.get("Finance"), people.get("Clerk")).getId()
                    + " DEP ACCEPT, " + people.get("Analysts") + " CUSTOM ACCEPT, " + people.get("bob") + " USER ACCEPT", records(chart));
            Authority page = find("Home");
            assertEquals("http://localhost/home", ((HomePageExpandRecord) page.getExpandDataRecord()).getPcHomePage());
            assertEquals(people.get("Clerk") + " POST REJECT", records(page));
            // Start now points to the new Q-Sales id, not the id from the first server.
            assertEquals(find("Q-Sales").getId(), ((HomePageExpandRecord) find("Start").getExpandDataRecord()).getPcHomePage());
            List<String> seen = new ArrayList<String>();
            for (EntryBean bean : EntryService.getInstance().getEntryTreeByEntryType(bob, 1)) {
                seen.add(bean.getText());
            }
            Collections.sort(seen);
            // Sorting makes the comparison independent of tree order. The user sees Chart through
            // the user grant, together with its two folders.
            assertEquals("[Chart, East, Sales]", seen.toString());

            // Importing the same package again with a changed description updates the existing
            // Chart instead of failing.
            exported[0].getData().setDescription("again");
            assertTrue(importAll(exported[0]).get(0).isImportResult());
            assertEquals("again", find("Chart").getDescription());
        } finally {
            second.after();
        }
    }

    @Test
    public void anEntryOfAnotherKindIsNotOverwritten() throws Exception {
        RunningServer server = new RunningServer();
        server.before();
        try {
            // The second test sets up an export package whose target path is now held by a folder
            // with the same name.
            String reports = directory("decision-directory-root", "Reports", 7);
            String chart = link(reports, "Chart", "http://localhost/chart", 7);
            TransferExportDataBean exported = TransferDataFactory.buildExportData(chart, 0, false, false);
            // The exported link is deleted and a folder of the same name takes its place under
            // Reports.
            EntryService.getInstance().deleteEntry(chart);
            directory(reports, "Chart", 7);

            TransferImportResultBean result = importAll(exported).get(0);
            assertFalse(result.isImportResult());
            assertTrue(result.getImportMsg(), result.getImportMsg().contains("TransferEntryTypeConflictException"));
            // The folder keeps its own expand type, so the import changed nothing.
            assertEquals(3, find("Chart").getExpandType());
        } finally {
            server.after();
        }
    }

    /**
     * Each package gets an import bean from buildImportData and then has the package attached with
     * setExportData, before all beans go to importWholeData in one call.
     */
    private static List<TransferImportResultBean> importAll(TransferExportDataBean... exported) throws Exception {
        TransferImportDisplayDataBean[] display = new TransferImportDisplayDataBean[exported.length];
        for (int i = 0; i < exported.length; i++) {
            display[i] = TransferDataFactory.buildImportData(exported[i]);
            display[i].setExportData(exported[i]);
        }
        return TransferDataFactory.importWholeData(display);
    }

    /**
     * Fails the test unless exactly one entry has this display name.
     */
    private static Authority find(String name) throws Exception {
        List<Authority> found = AuthorityContext.getInstance().getAuthorityController().find(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("displayName", name)));
        assertEquals(1, found.size());
        return found.get(0);
    }

    /**
     * The key starts with the role type ordinal, so the TreeMap orders the records by role type
     * and then by role id. Each value reads as "roleId TYPE AUTHORITY".
     */
    private static String records(Authority entry) throws Exception {
        Map<String, String> sorted = new TreeMap<String, String>();
        for (AuthorityRecord record : AuthorityContext.getInstance().getAuthorityController().findAuthorityRecord(entry.getId())) {
            sorted.put(record.getRoleType().ordinal() + record.getRoleId(), record.getRoleId() + " " + record.getRoleType() + " " + record.getAuthority());
        }
        return String.join(", ", sorted.values());
    }

    /**
     * The user bob (and the other users named), the role Analysts, the department Finance with
     * the post Clerk.
     */
    private static Map<String, String> people(String... others) throws Exception {
        // Adds the named users plus "bob", the Analysts role, the Finance department and the Clerk
        // post. It returns their ids keyed by name.
        AuthorityContext ctx = AuthorityContext.getInstance();
        Map<String, String> ids = new TreeMap<String, String>();
        List<String> names = new ArrayList<String>(Arrays.asList(others));
        names.add("bob");
        for (String name : names) {
            User user = new User().userName(name).realName(name).password("pw").enable(true)
                    .creationType(ManualOperationType.KEY).lastOperationType(ManualOperationType.KEY);
            ctx.getUserController().add(user);
            ids.put(name, user.getId());
        }
        CustomRole role = new CustomRole().name("Analysts").enable(true).creationType(ManualOperationType.KEY).lastOperationType(ManualOperationType.KEY);
        ctx.getCustomRoleController().add(role);
        Department department = new Department().name("Finance").enable(true).creationType(ManualOperationType.KEY).lastOperationType(ManualOperationType.KEY);
        ctx.getDepartmentController().add(department);
        Post post = new Post().name("Clerk").enable(true).creationType(ManualOperationType.KEY).lastOperationType(ManualOperationType.KEY);
        ctx.getPostController().add(post);
        // The post is attached to the department, which the department-and-post grant and
        // getDepRole in the test rely on.
        ctx.getPostController().addPostToDepartment(post.getId(), department.getId());
        ids.put("Analysts", role.getId());
        ids.put("Finance", department.getId());
        ids.put("Clerk", post.getId());
        return ids;
    }

    /**
     * Adds a folder under parentId with the given device type and returns its new id.
     */
    private static String directory(String parentId, String name, int deviceType) throws Exception {
        DirectoryBean bean = new DirectoryBean();
        bean.setText(name);
        bean.setDeviceType(deviceType);
        return EntryService.getInstance().addDirectory(parentId, bean).getId();
    }

    /**
     * Adds a link under parentId with the given path and device type and returns its new id.
     */
    private static String link(String parentId, String name, String path, int deviceType) throws Exception {
        LinkBean bean = new LinkBean();
        bean.setText(name);
        bean.setPath(path);
        bean.setDeviceType(deviceType);
        return EntryService.getInstance().addLink(parentId, bean).getId();
    }
}
