/*
 * Gathers the decision web layer's shared constants into one holder of static nested classes,
 * grouped by feature area: tree root ids, user and sync codes, data set codes, cookie names, error
 * codes, tab keys, schedule codes and link keys. Most fields are literals or constant expressions
 * such as 1 << 4, which the compiler copies into each class that reads them, so a changed value
 * reaches callers only once they are recompiled. The other fields alias enum constants or call
 * getters on imported types, and those calls run when their own nested class is first initialized,
 * apart from DecCst and from sibling classes. No method is declared and no field is assigned after
 * initialization, so there is no call order to keep.
 */
package com.fr.decision.web.constant;

import com.fr.config.DayOfWeek;
import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.base.constant.type.operation.SyncOperationType;
import com.fr.decision.authority.data.extra.user.type.MobileUserKey;
import com.fr.decision.authority.data.extra.user.type.PlatformUserKey;
import com.fr.decision.label.base.LabelRelatedType;
import com.fr.decision.sync.SourceConflictStrategy;
import com.fr.decision.sync.Strategy;
import com.fr.decision.sync.SyncUserStatus;
import com.fr.decision.system.bean.message.MessageUrlType;
import com.fr.decision.system.bean.message.MobileMessageType;
import com.fr.decision.webservice.annotation.EncodeDictionary;
import com.fr.decision.webservice.bean.config.LoginAppearanceType;
import com.fr.decision.webservice.bean.user.UserAvailableFilter;
import com.fr.security.encryption.mode.EncryptionMode;

import java.util.Map;

/**
 * Every member here is static and final, and callers reach values through the nested path, such as
 * DecCst.Schedule.RunType.SEND_EMAIL. Each nested class initializes on its own first use, so
 * reading one group never runs the getter calls of another group.
 */
public class DecCst {

    /** Department tree root node */
    public static final String DEPARTMENT_TREE_ROOT_ID = "decision-dep-root";

    /**
     * A separate root id from DEPARTMENT_TREE_ROOT_ID; the two strings differ, so an equality
     * check on a root id tells the department tree and the department-role tree apart.
     */
    public static final String DEPARTMENT_ROLE_TREE_ROOT_ID = "decision-dep-role-root";

    /** Content manage node tree root node id */
    public static final String DIRECTORY_TREE_ROOT_ID = "decision-directory-root";
    /** Homepage directory tree root node id */
    public static final String DIRECTORY_HOMEPAGE_TREE_ROOT_ID = "decision-homepage-root";

    /** Template manage node tree root node id */
    public static final String TEMPLATE_TREE_ROOT_ID = "reportlets";

    /** Management node tree root node id*/
    public static final String MANAGEMENT_SYSTEM_ROOT_ID = "decision-management-root";

    /** Super administrator role. Cannot be assigned to other non-super administrator users*/
    public static final String SUPER_USER_ROLE = "super-user-custom-role";

    /** Default data drop-down box data, no selection */
    public static final String SELECT_NONE = "__select_none__";

    /** System account name, cannot be modified, deleted, disabled */
    public static final String SYSTEM_USER_NAME = "__system_user_name__";

    /**
     * Six asterisks as a compile-time constant, inlined wherever it is read; an equality check
     * against it matches only this exact six-character string.
     */
    public static final String PASSWORD_DEFAULT_TRANSMISSION = "******";

    /**
     * User-related codes, with sub-groups that mostly re-expose enum constants from the authority
     * and sync packages under one path.
     */
    public static final class User {

        /**
         * Platform users are 1 and mobile users are 4. The two values are distinct single bits, so
         * 1 | 4 gives 5 and each can be recovered from that 5 with a bitwise AND.
         */
        public static final int PLATFORM_USER = 1;

        public static final int MOBILE_USER = 4;

        /**
         * Each field holds the UserAvailableFilter enum constant itself, not a copy, so == against
         * UserAvailableFilter.ENABLE is true for ENABLE here.
         */
        public static final class Available {
            public static final UserAvailableFilter ALL = UserAvailableFilter.ALL;
            public static final UserAvailableFilter ENABLE = UserAvailableFilter.ENABLE;
            public static final UserAvailableFilter DISABLE = UserAvailableFilter.DISABLE;
        }

        /**
         * Aliases of the SourceConflictStrategy constants; since they are the same enum objects,
         * they work directly in a switch over that enum through the enum's own names.
         */
        public static final class SyncUserSourceConflictStrategy {
            public static final SourceConflictStrategy COVER = SourceConflictStrategy.COVER;
            public static final SourceConflictStrategy IGNORE = SourceConflictStrategy.IGNORE;
            public static final SourceConflictStrategy CLEAR = SourceConflictStrategy.CLEAR;
        }

        /**
         * Aliases of the two Strategy constants, full cover and incremental update, held as the
         * enum objects themselves.
         */
        public static final class SyncUserStrategy {
            public static final Strategy FULL_COVER = Strategy.FULL_COVER;
            public static final Strategy INCREMENTAL_UPDATE = Strategy.INCREMENTAL_UPDATE;
        }

        /**
         * Aliases of the nested SyncUserStatus.Status constants, renamed with a STATUS_ prefix; ==
         * against SyncUserStatus.Status.FAIL holds for STATUS_FAIL.
         */
        public static final class SyncStatus {
            public static final SyncUserStatus.Status STATUS_FAIL = SyncUserStatus.Status.FAIL;
            public static final SyncUserStatus.Status STATUS_DOING = SyncUserStatus.Status.DOING;
            public static final SyncUserStatus.Status STATUS_SUCCESS = SyncUserStatus.Status.SUCCESS;
        }

        /**
         * Filled from getKey() on the platform and mobile user key objects when ProductType is
         * first initialized. These are not compile-time constants, so they are read at run time
         * rather than inlined, and they cannot serve as case labels in a switch.
         */
        public static final class ProductType {
            public static final String PLATFORM_USER = PlatformUserKey.KEY.getKey();

            public static final String MOBILE_USER = MobileUserKey.KEY.getKey();
        }

        /**
         * ALL is the literal 0, while MANUAL and SYNC come from toInteger() on the operation type
         * keys at run time. Only ALL is a constant expression, so a switch over creation types can
         * use only ALL as a case label.
         */
        public static final class CreationType {
            public static final int ALL = 0;
            public static final int MANUAL = ManualOperationType.KEY.toInteger();
            public static final int SYNC = SyncOperationType.KEY.toInteger();
        }

    }

    /**
     * Table source codes 1 to 4 as plain ints; none is a bit mask, since 3 is not a single bit.
     */
    public static final class Table {
        public static final int DATABASE = 1;

        public static final int SQL = 2;

        public static final int EXCEL = 3;

        public static final int ANALYSIS = 4;
    }

    public static final class DataSet {

        /**
         * The negative sentinel -1 cannot equal any zero-or-positive value it is compared with.
         */
        public static final int DEFAULT_FIELD = -1;

        /**
         * Data set kinds as lowercase strings; String.equals is case-sensitive, so "SQL" does not
         * match SQL here.
         */
        public static final class Type {
            public static final String SQL = "sql";

            public static final String TREE = "tree";

            public static final String FILE = "file";
        }

        public static final class File {
            /**
             * File source codes: 1 for an uploaded file and 2 for a URL, compared as ints.
             */
            public static final class Source {
                public static final int FILE = 1;

                public static final int URL = 2;
            }

            /**
             * TAB, SPACE and COMMA are the separator strings themselves, one character each, while
             * OTHER is the int 4, so it is compared as a number rather than as a string.
             */
            public static final class Separators {
                public static final String TAB = "\t";

                public static final String SPACE = " ";

                public static final String COMMA = ",";

                public static final int OTHER = 4;
            }

            /**
             * File type names in lowercase; EXCEL is a single key that covers no version split.
             */
            public static final class Type {
                public static final String TXT = "txt";

                public static final String EXCEL = "excel";

                public static final String XML = "xml";
            }

            /**
             * Plain string identifiers for data set file upload failures, not exception types;
             * each value in this group is unique.
             */
            public static final class Exceptions {
                public static final String FILE_TYPE_ERROR = "Dec-Data_Set_File_Type_Support_Error";

                public static final String FILE_EXISTS = "Dec-File_Exists_Error";

                public static final String FILE_SIZE_ERROR = "Dec-Data_Set_File_Too_Large_Error";

                public static final String FILE_NAME_ERROR = "Dec-Data_Set_File_Name_Error";
            }
        }
    }

    /**
     * Segment codes spaced four bits apart: 1, 16 (1 << 4), 256 (1 << 8) and 4096 (1 << 12). Each
     * sets a different single bit, so SECTION_PACKAGE | SECTION_TABLE gives 4112, and 4112 &
     * SECTION_FIELD is 0.
     */
    public static final class SELECT_DATA_SEGMENT {
        public static final int SECTION_ALL = 1;

        /** Package category view permissions */
        public static final int SECTION_PACKAGE = 1 << 4;

        public static final int SECTION_FIELD = 1 << 8;

        public static final int SECTION_TABLE = 1 << 12;
    }

    /**
     * Column type codes that are not independent bits. DATE is 3 << 4 = 48, which is STRING (16)
     * plus NUMBER (32), and ROW is 5 << 4 = 80, which is STRING plus COUNTER (64). Compare these
     * with ==, because 48 & STRING is 16 and a bitwise test for STRING would also match DATE and
     * ROW.
     */
    public static final class Column {
        public static final int STRING = 1 << 4;

        public static final int NUMBER = 1 << 5;

        public static final int DATE = 3 << 4;

        public static final int COUNTER = 1 << 6;

        public static final int ROW = 5 << 4;
    }

    public static final class Cookie {
        /**
         * The negative sentinels -1 and -2 sit apart from REMEMBER_DAY's positive count of 14, so
         * a sign check separates them from a day count.
         */
        public static final int VALIDITY_NOW = -1;

        public static final int REMEMBER_PASSWORD = -2;

        public static final int REMEMBER_DAY = 14;

        /**
         * The root path, so the cookie path covers every request path under the host.
         */
        public static final String PATH = "/";

        public static final String LAST_LOGIN_INFO = "last_login_info";
        
        /**
         * TOKEN and URL_TOKEN hold the same string, so a read or write by either name reaches the
         * same entry, and changing one of them alone would split the two.
         */
        public static final String TOKEN = "fine_auth_token";

        public static final String URL_TOKEN = "fine_auth_token";

        public static final String LOGIN_USERS = "fine_login_users";

        public static final String REMEMBER_LOGIN = "fine_remember_login";

    }

    /**
     * Test states as ints 1 to 3; 0 is not used, so a zero-initialized int matches none of them.
     */
    public static final class TestStatus {
        public static final int WAITING = 1;

        public static final int SUCCESS = 2;

        public static final int FAIL = 3;
    }

    /**
     * Role origin codes: 1 for built-in roles and 2 for imported roles.
     */
    public static final class Role {
        public static final class Role_Type {
            public static final int BUILTIN = 1;

            public static final int IMPORTED = 2;
        }
    }

    public static final class EncodeConstants {
        public static final String ENCODING_GBK = "GBK";
        public static final String ENCODING_BIG5 = "BIG5";
        public static final String ENCODING_ISO_8859_1 = "ISO-8859-1";
        public static final String ENCODING_UTF_8 = "UTF-8";
        public static final String ENCODING_UTF_16 = "UTF-16";
        public static final String ENCODING_EUC_JP = "EUC_JP";
        public static final String ENCODING_EUC_KR = "EUC_KR";
        public static final String ENCODING_CP850 = "CP850";

        /**
         * Eight encoding names in a fixed order, with GBK first. The final modifier fixes only the
         * array reference, so assigning an element from any caller changes what every other reader
         * sees.
         */
        public static final String[] ENCODING_ARRAY = new String[]{ENCODING_GBK, ENCODING_BIG5, ENCODING_ISO_8859_1, ENCODING_UTF_8, ENCODING_UTF_16, ENCODING_EUC_JP, ENCODING_EUC_KR, ENCODING_CP850};

        /**
         * The same eight names behind a leading empty string, nine entries in all. ENCODING_GBK is
         * at index 0 in ENCODING_ARRAY but at index 1 here, so an index taken from one array does
         * not carry over to the other.
         */
        public static final String[] ALL_ENCODING_ARRAY = new String[]{"", ENCODING_GBK, ENCODING_BIG5, ENCODING_ISO_8859_1, ENCODING_UTF_8, ENCODING_UTF_16, ENCODING_EUC_JP, ENCODING_EUC_KR, ENCODING_CP850};
    }

    public static final class EncodeSpecialChar {

        /**
         * Fetched once from EncodeDictionary when EncodeSpecialChar is first initialized; later
         * reads return that same map reference without another call. If the getter throws, this
         * class fails to initialize, and later reads raise NoClassDefFoundError.
         */
        public static final Map<String, String> CHARSET = EncodeDictionary.getSpecialEncodeCharSet();
    }

    public static final class Register {

        public static final class ConfigInfo {
            /**
             * Registration states: 0 before any attempt, 1 after a failed attempt, 2 after
             * success.
             */
            public final static class RegisterStatus {
                public static final int UN_REGISTER = 0;
                public static final int REGISTER_FAIL = 1;
                public static final int REGISTER_SUCCESS = 2;
            }

            /**
             * Authorization source choices numbered 0 to 3, compared as ints.
             */
            public static final class ChooseType {
                public static final int LOCAL_MACHINE_AUTH = 0;
                public static final int DONGLE = 1;
                public static final int PRIVATE_CLOUD_AUTH = 2;
                public static final int PUBLIC_CLOUD_AUTH = 3;
            }
        }

    }

    public static final class Connect {

        /**
         * Fixed id string for the server data set entry.
         */
        public static final String SERVER_DATA_SET_ID = "server-data-set";

        /**
         * The first four codes cover the schema and authentication combinations in the order their
         * names give, with schema changing slower: 1 neither, 2 authentication only, 3 schema
         * only, 4 both. Codes 5 to 7 are separate kinds that do not follow that pattern.
         */
        public static final class DatabaseType {

            public static final int NO_SCHEMA_NO_AUTHENTICATION = 1;

            public static final int NO_SCHEMA_HAS_AUTHENTICATION = 2;

            public static final int HAS_SCHEMA_NO_AUTHENTICATION = 3;

            public static final int HAS_SCHEMA_HAS_AUTHENTICATION = 4;

            public static final int MULTI_DATABASE = 5;

            public static final int MONGODB = 6;

            public static final int JSON = 7;
        }

        /**
         * Connection kinds as lowercase strings: jdbc and jndi.
         */
        public static final class ConnectionType {
            public static final String JDBC = "jdbc";

            public static final String JNDI = "jndi";
        }

        /**
         * Tab keys for the connection page: default, edit and detail.
         */
        public static final class Tab {
            public static final String DEFAULT = "default";

            public static final String EDIT = "edit";

            public static final String DETAIL = "detail";
        }

        /**
         * The field names do not match the values: OPEN carries the event name
         * getConnectionStatus, so code that sends or matches events uses these strings, not the
         * field names.
         */
        public static final class EditStatusEvent {
            public static final String OPEN = "getConnectionStatus";

            public static final String SHUTDOWN = "shutdownConnectionStatus";
        }
    }

    /**
     * Codes are eight-digit strings compared with equals, not numbers. They are not in numeric
     * order (21300029 comes before 21300011), so search the whole class for a value before adding
     * a new one. USERNAME_PASSWORD_ERROR and USERNAME_NOT_EXIST_PASSWORD_ERROR share 21300007, so
     * matching on the code treats the two alike.
     */
    public static final class ErrorCode {
        /** System permission module is not registered */
        public static final String UNREGISTERED_FUNCTIONS = "11100016";

        /** Timeout */
        public static final String TIMEOUT = "21300001";

        /** Authorization Failure */
        public static final String PERMISSION_DENIED = "21300004";

        /** Name, path, etc. are duplicated */
        public static final String DUPLICATE_NAMES = "21300005";

        /** Username already exists */
        public static final String USERNAME_UNAVAILABLE = "21300006";

        /** Username/username and password error */
        public static final String USERNAME_PASSWORD_ERROR = "21300007";

        /** OldPassword error */
        public static final String OLD_PASSWORD_ERROR = "21300029";

        /** New password is the same as the old password */
        public static final String PASSWORD_SAME_ERROR = "21300011";

        /** User has logged in */
        public static final String USER_LOGGED = "22400027";

        /** User has logged in, you cannot change your password */
        public static final String USER_LOGGED_CAN_NOT_CHANGE_PASSWORD = "22400127";

        /** In scenarios where the group and role are manually allocated resources, selected resources relying on the imported data set */
        public static final String IMPORTED_TREE_DATA_SET = "21300008";

        /** "The encryption method cannot be changed before conversion is completed" */
        public static final String IMPORTED_ENCRYPTION_METHOD_CHANGE = "21300009";

        /** Mobile/mail does not exist */
        public static final String PHONE_EMAIL_NOT_EXIST = "22400010";

        /** Verification code error */
        public static final String CAPTCHA_ERROR = "22400016";

        /** SMS verification code not submitted */
        public static final String SMS_CAPTCHA_UNCHECK = "22400029";

        /** Mobile account does not set mobile number, cannot send captcha */
        public static final String SMS_UNUSABLE = "22400017";

        /** Mail account does not set mail, cannot send captcha */
        public static final String MAIL_UNUSABLE = "22400018";

        /** Exceed the limit of checking verification codes */
        public static final String CAPTCHA_CHECK_LIMITED = "22400100";

        /** Exceed the limit of sending SMS or Email verification codes */
        public static final String CAPTCHA_SEND_LIMITED = "22400102";

        /** Verification code expired */
        public static final String CAPTCHA_TIMEOUT = "22400013";

        /**
         * 21300014 falls between CAPTCHA_TIMEOUT's 22400013 group and the other 213000xx codes;
         * the first three digits, not the position in the file, show which run a code belongs to.
         */
        public static final String LOGIN_INFO_NOT_AVAILABLE = "21300014";

        /** Username does not exist */
        public static final String USERNAME_NOT_EXITS = "22400002";

        /** Kick user out */
        public static final String SINGLE_LOGIN_KICK = "22400028";

        /** Username or password error, cannot log in */
        public static final String LOGIN_INFO_ERROR = "21300018";

        /**
         * HSQL_NOT_MIGRATION through SYNCHRONIZE_DATA_CHANGED take the consecutive codes 21300020
         * to 21300028, one per field.
         */
        public static final String HSQL_NOT_MIGRATION = "21300020";

        public static final String STATE_SERVER_CONNECT_FAIL = "21300021";

        public static final String FILE_SERVER_CONNECT_FAIL = "21300022";

        public static final String BACKUP_FILE_NOT_EXIST = "21300023";

        public static final String NOT_SUPPORT_JAR_UPDATE = "21300024";

        public static final String AUTHENTICATION_MODE_CHANGED = "21300025";

        public static final String PLATFORM_USER_REMOVE = "21300026";

        public static final String ENTRY_NOT_REMOVABLE = "21300027";

        public static final String SYNCHRONIZE_DATA_CHANGED = "21300028";

        /**
         * 22400030 differs from USERNAME_UNAVAILABLE (21300006) despite the similar name, so a
         * client matching one code will not catch the other.
         */
        public static final String USERNAME_HAS_EXIST = "22400030";

        /** When a template is modified, do not delete the current template */
        public static final String TEMPLATE_UNDER_EDIT = "61310045";

        /**
         * 61310046 directly follows TEMPLATE_UNDER_EDIT's 61310045, and these are the only codes
         * here that start with 613.
         */
        public static final String BI_TEMPLATE_USED = "61310046";


        /**
         * 21300032 skips 21300030 and 21300031; the two skipped values are used nowhere in this
         * class.
         */
        public static final String SPIDER_SERVER_FAIL = "21300032";

        public static final String PASSWORD_LOCKED = "22400031";

        /**
         * PASSWORD_STRENGTH (22400033) and PASSWORD_NEED_UPDATE (22400032) are adjacent values
         * listed in reverse order.
         */
        public static final String PASSWORD_STRENGTH = "22400033";

        /** Need to change password */
        public static final String PASSWORD_NEED_UPDATE = "22400032";

        /** Cannot reuse historical passwords */
        public static final String HISTORY_PASSWORD_LIMIT = "22400050";

        public static final String PASSWORD_NEED_SPLIDER = "22400035";

        public static final String PASSWORD_ERROR_NEED_SPLIDER = "22400036";

        /** The database connection is being edited */
        public static final String CONNECTION_UNDER_EDIT = "21300034";

        /** The database connection has been deleted */
        public static final String CONNECTION_DELETED = "21300035";

        /** After the connection name is changed, the template must be manually refreshed. Otherwise, the template cannot be applied. */
        public static final String TEMPLATE_NOT_APPLYING = "21300036";

        /** Device driver missing */
        public static final String LACK_DRIVER = "22400037";

        /** Formula error */
        public static final String FORMULA_ERROR = "22400038";

        /**
         * 22400039 and USER_PRODUCT_TYPE_LIMIT's 22400040 continue the 224000xx run after
         * FORMULA_ERROR's 22400038.
         */
        public static final String IN_MIGRATION = "22400039";

        public static final String USER_PRODUCT_TYPE_LIMIT = "22400040";

        public static final String SPECIAL_CHAR_PROHIBIT = "21300015";

        /** User name or password is incorrect */
        public static final String USERNAME_NOT_EXIST_PASSWORD_ERROR = "21300007";

        /** After the database connection is edited, the environment does not support this database connection */
        public static final String CONNECTION_NOT_ADAPTED = "21300042";

        /**
         * This and REDIRECT_PARAMETERS_ERROR are the only codes here that start with 222, at
         * 22200008 and 22200009.
         */
        public static final String REDIS_NAME_SPACE_ERROR = "22200008";

        public static final String REDIRECT_PARAMETERS_ERROR = "22200009";

        /** HA environment and standalone environment switch */
        public static final String STATUS_SERVICE_CHANGED = "21300046";

        /** Template data set does not exist */
        public static final String DATASET_NOT_EXIST = "21300071";

        /** Data set connection timed out */
        public static final String DATASET_CONNECT_TIMEOUT = "21300072";

        /** Back up the path cannot be a sensitive directory */
        public static final String SENSITIVE_BACKUP_PATH = "21300073";

        /** User sync cron expression is invalid */
        public static final String USER_SYNC_CRON_EXPRESSION_WRONG = "21300093";

        /** User sync schedule never fires */
        public static final String USER_SYNC_NEVER_FIRED = "21300094";

        /** WebSocket ssl configuration validation failed */
        public static final String WEBSOCKET_SSL_CONFIG_ERROR = "21300089";

    }

    public static final class Security {
        public static final class Content {
            /**
             * Security content keys as lowercase strings; IP and USERNAME repeat the values of
             * System.Login.Lock as separate fields.
             */
            public static final String FORMULA = "formula";

            public static final String USERNAME = "username";

            public static final String IP = "ip";

            public static final String TIME = "time";
        }

        public static final class Tab {
            /**
             * Security page tab keys; SQL_INJECTION and ACCESS_CONTROL use underscores, so they
             * must match exactly, underscores included.
             */
            public static final String PROTECTION = "protection";

            public static final String ACCESS_CONTROL = "access_control";

            public static final String SQL_INJECTION = "sql_injection";

            public static final String WATERMARK = "watermark";
        }
    }

    public static final class Intelligence {
        public static final class Detection {
            public static final class Server {
                public static final class Type {
                    /**
                     * Mixed naming: CLUSTER_MEMORY is the camelCase string clusterMemory, while
                     * the other three are single lowercase words, and matching is case-sensitive.
                     */
                    public static final String MEMORY = "memory";

                    public static final String CLUSTER_MEMORY = "clusterMemory";

                    public static final String TRANSFERRED = "transferred";

                    public static final String SINGLE = "single";
                }
            }

            public static final class Tab {
                /**
                 * Detection tab keys: server, report and global.
                 */
                public static final String SERVER = "server";
                public static final String REPORT = "report";
                public static final String GLOBAL = "global";
            }
        }

        public static final class Memory {
            public static final class PreWarning {
                public static final class Type {
                    /**
                     * The values differ from the field names in three cases: FRM is fr_form,
                     * WRITE_ENHANCE is write_plus and FRDlg is fr_dialog. Code matching incoming
                     * values needs these strings, not the names.
                     */
                    public static final String FRM = "fr_form";

                    public static final String PAGE = "page";

                    public static final String WRITE = "write";

                    public static final String WRITE_ENHANCE = "write_plus";

                    public static final String VIEW = "view";

                    public static final String FRDlg = "fr_dialog";
                }
            }

            public static final class Tab {
                /**
                 * Memory tab keys use hyphens, unlike the underscore keys in Security.Tab, so
                 * mixing the two styles does not match.
                 */
                public static final String PRE_WARNING = "pre-warning";

                public static final String SESSION = "session";

                public static final String RELEASE = "release";

                public static final String TEMPLATE_LIMIT = "template-limit";

                public static final String LIFE_CYCLE = "life-cycle";
            }
        }

        public static final class Log {
            public static final class Query {
                /**
                 * Column names that do not follow the field names: COLUMN_RESOURCE is tname and
                 * COLUMN_TEMPLATE is displayName, so queries must use the string values.
                 */
                public static final String COLUMN_USERNAME = "username";

                public static final String COLUMN_IP = "ip";

                public static final String COLUMN_RESOURCE = "tname";

                public static final String COLUMN_TEMPLATE = "displayName";

                public static final String COLUMN_TYPE = "type";

                public static final String COLUMN_OPERATE = "operate";

                public static final String COLUMN_ITEM = "item";
            }

            public static final class Level {
                /**
                 * Level names in uppercase; an equals check against a lowercase level string
                 * fails.
                 */
                public static final String DEBUG = "DEBUG";
                public static final String INFO = "INFO";
                public static final String WARN = "WARN";
                public static final String ERROR = "ERROR";
                public static final String FATAL = "FATAL";
            }

            public static final class Type {
                /**
                 * Log type keys in lowercase snake case, one per log view.
                 */
                public static final String ACCESS_STATISTICS = "access_statistics";

                public static final String USER_BEHAVIOR = "user_behavior";

                public static final String TEMPLATE_POPULARITY = "template_popularity";

                public static final String PERFORMANCE_MONITORING = "performance_monitoring";

                public static final String ADMIN_LOG = "admin_log";

                public static final String ERROR_LOG = "error_log";
            }
        }
    }

    public static final class Migration {
        public static final class Layers {
            /**
             * Layer codes 1 to 3; Backup.Update.Masker reuses 1 and 2 under the same names in a
             * separate group.
             */
            public static final int TAB_PROGRESS = 1;

            public static final int TAB_FAIL = 2;

            public static final int TAB_IMPORT_FAIL = 3;
        }
    }

    public static final class Backup {

        public static final class Setting {

            /**
             * A relative path: the leading .. climbs one directory from whatever base the caller
             * resolves it against and then enters backup, so the final location depends on that
             * base, not on this string alone.
             */
            public static final String BACKUP_PATH = "../backup";

            public static final class Frequency {
                /**
                 * Backup intervals as day counts with fixed 30-day months: THREE_MONTH is 3 × 30 =
                 * 90 and SIX_MONTH is 6 × 30 = 180, so these do not follow calendar month lengths.
                 */
                public static final int DAY = 1;

                public static final int WEEK = 7;

                public static final int MONTH = 30;

                public static final int THREE_MONTH = 90;

                public static final int SIX_MONTH = 180;
            }
        }

        public static final class Tab {
            /**
             * BI_REPORT here is bireport while Module.BI_REPORT is dashboards, so same-named
             * fields in Tab and Module are not interchangeable.
             */
            public static final String PLATFORM = "platform";

            public static final String TEMPLATE = "template";

            public static final String JAR = "jar";

            public static final String PLUGIN = "plugin";

            public static final String CLEAN = "clean";

            public static final String PROJECT = "project";

            public static final String UPDATE = "update";

            public static final String BI_REPORT = "bireport";
        }

        public final static class Module {
            /**
             * REPORTLETS has the same value as TEMPLATE_TREE_ROOT_ID, reportlets, and JAR and
             * UPDATE share values with the same-named Tab fields, yet each field is separate, so
             * changing one leaves the others unchanged.
             */
            public static final String CONFIG = "config";

            public static final String PLUGINS = "plugins";

            public static final String JAR = "jar";

            public static final String REPORTLETS = "reportlets";

            public static final String BI_REPORT = "dashboards";

            public static final String UPDATE = "update";
        }

        public static final class Update {
            public static final class Masker {
                /**
                 * The same 1 and 2 as Migration.Layers; equal values in separate groups carry no
                 * link between them.
                 */
                public static final int TAB_PROGRESS = 1;

                public static final int TAB_FAIL = 2;
            }

            public static final class Info {
                /**
                 * A single fixed module key string used as the update module's identifier.
                 */
                public static final String MODULE = "Fine-Engine_Report_Module_Name";
            }
        }

    }

    /**
     * Inside DecCst, the simple name System means this nested class, not java.lang.System, so code
     * added anywhere within DecCst must write java.lang.System to reach the standard class.
     */
    public static final class System {

        public static final class Info {

            public static final class AuthenticType {
                /**
                 * Authentication kinds as lowercase strings: default, http and ldap.
                 */
                public static final String DEFAULT = "default";
                public static final String HTTP = "http";
                public static final String LDAP = "ldap";
            }

            public static final class Version {
                /**
                 * The fully qualified com.fr.compatible.Version is required because, inside this
                 * class body, the simple name Version refers to this nested class itself. Both
                 * doubles are read from getVersion() when this class first initializes.
                 */
                public static final double JDK8 = com.fr.compatible.Version.JDK8.getVersion();

                public static final double JDK11 = com.fr.compatible.Version.JDK11.getVersion();
            }
        }

        public static final class Encryption {
            public static final class Status {

                /**
                 * States run from 0 to 7 with no gaps. BACKING_UP is the highest value although
                 * its own comment places it before the mode change, so the numbers do not follow
                 * the order of the steps, and an ordering check such as status > TRANSFORMING does
                 * not mean finished.
                 */
                public static final int NOT_START_TRANSFORM = 0;

                public static final int TRANSFORMING = 1;

                public static final int TRANSFORM_DONE = 2;

                public static final int TRANSFORM_CANCELED = 3;

                public static final int TRANSFORM_FAIL = 4;

                public static final int BACKUP_FAIL = 5;

                public static final int CUSTOM_ENCRYPTION_FAIL = 6;
                /** Back up before the encryption mode change, need to set loading frame */
                public static final int BACKING_UP = 7;
            }

            public static final class Mode {
                /**
                 * Mode codes come from getType() on the EncryptionMode constants at run time, so
                 * they are not compile-time constants and are not usable as switch case labels.
                 */
                public static final int AES = EncryptionMode.AES.getType();

                public static final int RSA = EncryptionMode.RSA.getType();

                public static final int SHA = EncryptionMode.SHA.getType();

                public static final int SM2 = EncryptionMode.SM2.getType();

                public static final int SM3 = EncryptionMode.SM3.getType();

                public static final int SM4 = EncryptionMode.SM4.getType();
            }

        }

        public static final class Normal {
            public static final class WebSocket {
                public static final class SSLType {
                    /**
                     * Keystore type names in uppercase, JKS and PKCS12; Protocol below uses
                     * lowercase values.
                     */
                    public static final String JKS = "JKS";
                    public static final String PKCS12 = "PKCS12";
                }

                public static final class Protocol {
                    /**
                     * Transport choices plain and ssl, as lowercase strings.
                     */
                    public static final String PLAIN = "plain";
                    public static final String SSL = "ssl";
                }
            }

            public static final class WeekBegins {

                /**
                 * First-day-of-week settings from DayOfWeek.getConf(), read when WeekBegins first
                 * initializes.
                 */
                public static final int MONDAY = DayOfWeek.MONDAY.getConf();
                public static final int SUNDAY = DayOfWeek.SUNDAY.getConf();
            }
        }

        public static final class Login {
            public static final class Lock {
                /**
                 * Same strings as Security.Content.IP and USERNAME, ip and username; the groups
                 * are separate fields, so changing one leaves the other.
                 */
                public static final String LOCK_IP = "ip";
                public static final String LOCK_USERNAME = "username";
            }

            public static final class Single {
                /**
                 * Single-login policy codes 1 and 2, compared as ints.
                 */
                public static final int LATER_FIRST = 1;
                public static final int ALREADY_FIRST = 2;
            }
        }

        public static final class Tabs {
            /**
             * The single tab key migration.
             */
            public static final String MIGRATION = "migration";
        }
    }

    public static final class Cluster {

        public static final class FileServer {

            /**
             * File server protocols in uppercase: FTP and SFTP.
             */
            public static final String FTP = "FTP";

            public static final String SFTP = "SFTP";
        }

        public static final class ConnnectionMode {
            /**
             * Transport names TCP and UDP in uppercase.
             */
            public static final String TCP = "TCP";

            public static final String UDP = "UDP";
        }

        public static final class FileCacheMode {
            /**
             * Uppercase modes; Schedule.FtpMode uses the lowercase active and passive, and
             * String.equals is case-sensitive, so "ACTIVE".equals(Schedule.FtpMode.ACTIVE) is
             * false.
             */
            public static final String ACTIVE = "ACTIVE";

            public static final String PASSIVE = "PASSIVE";

            public static final String NONE = "NONE";
        }

        public static final class FileSyncMode {

            /**
             * The values differ from the names: NODE_AUTO is auto and FILE_SERVER_SHARING is
             * sharing.
             */
            public static final String NODE_AUTO = "auto";

            public static final String FILE_SERVER_SHARING = "sharing";
        }

        public static final class StateServer {

            /**
             * State server kinds; REDIS_CLUSTER is redis_cluster, a different value from REDIS, so
             * a startsWith check on redis would match both.
             */
            public static final String REDIS = "redis";

            public static final String MEMCACHE = "memcache";

            public static final String REDIS_CLUSTER = "redis_cluster";
        }

        public static final class Nodes {

            /**
             * Node view codes 1 and 2.
             */
            public static final int NODE_INFO = 1;

            public static final int NODE_EDIT = 2;

        }

        public static final class Engine {

            /**
             * Boolean flags stored as strings: Boolean.parseBoolean(DISTRIBUTED) is true and
             * Boolean.parseBoolean(LOCAL) is false, so each string round-trips through the
             * standard parser.
             */
            public static final String LOCAL = "false";

            public static final String DISTRIBUTED = "true";

            /**
             * Check method names bash and ambari, in lowercase.
             */
            public static final String CHECK_BASH = "bash";

            public static final String CHECK_AMBARI = "ambari";

            public static final class OS {
                /**
                 * Operating system names in lowercase: windows, mac and linux.
                 */
                public static final String WINDOWS = "windows";
                public static final String MAC = "mac";
                public static final String LINUX = "linux";
            }
        }

        public static final class Tab {
            /**
             * Cluster tab keys: config, engine and parameters.
             */
            public static final String CONFIG = "config";

            public static final String ENGINE = "engine";

            public static final String PARAMETERS = "parameters";

        }
    }

    public static final class Common {

        public static final class Parameter {
            public static final class Type {
                /**
                 * Seven parameter type names in capitalized form, with DATA_SET mapped to
                 * TableColumn. Schedule.Parameter.Type repeats all seven values separately, so an
                 * edit here does not reach that copy.
                 */
                public static final String STRING = "String";

                public static final String INTEGER = "Integer";

                public static final String DOUBLE = "Double";

                public static final String DATE = "Date";

                public static final String BOOLEAN = "Boolean";

                public static final String DATA_SET = "TableColumn";

                public static final String FORMULA = "Formula";
            }
        }

    }

    public static final class Schedule {

        public static final class MessageUrl {
            public static final class Type {
                /**
                 * Message URL kinds come from MessageUrlType.toInt() when this class first
                 * initializes, so their numbers follow that enum, not this file.
                 */
                public static final int NONE = MessageUrlType.NONE.toInt();
                public static final int INNER = MessageUrlType.INNER.toInt();
                public static final int OUT = MessageUrlType.OUT.toInt();
                public static final int MODULE = MessageUrlType.MODULE.toInt();
                public static final int GROUP = MessageUrlType.GROUP.toInt();
            }
        }

        public static final class TaskType {
            /**
             * Task kinds 0 to 2, with DEFAULT at 0, so a zero-initialized int equals DEFAULT.
             */
            public static final int DEFAULT = 0;

            public static final int REPORT = 1;
            public static final int BI = 2;
        }

        public static final class TaskState {
            /**
             * Task states 0 to 3; RUNNING is 0, so an unset int field reads as RUNNING.
             */
            public static final int RUNNING = 0;

            public static final int PAUSE = 1;

            public static final int END = 2;

            public static final int EXECUTING = 3;
        }

        public static final class Record {
            public static final class Header {
                /**
                 * Record header keys in camelCase, matched exactly.
                 */
                public static final String TASK_NAME = "taskName";
                public static final String LOG_TIME = "logTime";
                public static final String RUN_TYPE = "runType";
                public static final String LOG_TYPE = "logType";
                public static final String PRE_FIRE_TIME = "preFireTime";
            }
        }

        public static final class Parameter {

            public static final class Type {
                /**
                 * The same seven strings as Common.Parameter.Type, held as independent copies; the
                 * two sets match only as long as both are edited together.
                 */
                public static final String STRING = "String";

                public static final String INTEGER = "Integer";

                public static final String DOUBLE = "Double";

                public static final String DATE = "Date";

                public static final String BOOLEAN = "Boolean";

                public static final String DATA_SET = "TableColumn";

                public static final String FORMULA = "Formula";
            }

            public static final class InputStyle {
                /**
                 * Parameter input styles: 0 by default and 1 from a data set.
                 */
                public static final int DEFAULT = 0;
                public static final int DATA_SET = 1;
            }
        }

        public static final class Result {
            public static final class Type {
                /**
                 * Result kinds 0 to 4 with no gaps.
                 */
                public static final int PREVIEW = 0;

                public static final int REPORT = 1;

                public static final int ANALYZE = 2;

                public static final int FRM_PREVIEW = 3;

                public static final int NEW_REPORT = 4;
            }
        }

        public static final class Template {

            /**
             * Dash, space, dash: three characters, not a real path.
             */
            public static final String DEFAULT_PATH = "- -";

            public static final class Type {
                /**
                 * Template file kinds in lowercase: frm, cpt and bi.
                 */
                public static final String FRM = "frm";
                public static final String CPT = "cpt";
                public static final String BI = "bi";
            }

            public static final class Accessory {

                /**
                 * Every non-zero value is its own bit: 1, 2, 4, 8, 16 and 32, so PDF | WORD gives
                 * 6 and 6 & WORD is non-zero. CPT is 0 and adds no bit, so x & CPT is always 0,
                 * and CPT can be matched only with ==.
                 */
                public static final int CPT = 0;

                public static final int EXCEL07 = 1;

                public static final int PDF = 2;

                public static final int WORD = 4;

                public static final int EXCEL03 = 8;

                /**
                 * FRM (32) is declared before PREVIEW (16); the source order is not the bit order.
                 */
                public static final int FRM = 32;

                public static final int PREVIEW = 16;
            }

            public static final class Accessory_BI {

                /**
                 * PDF is 2, the same as Accessory.PDF, but EXCEL is 1, the same as
                 * Accessory.EXCEL07, so a code read without knowing its group is ambiguous.
                 */
                public static final int EXCEL = 1;

                public static final int PDF = 2;
            }
        }

        public static final class Dispatching {
            public static final class StartTime {
                /**
                 * Start time choices: 1 when a run ends and 2 at a set time.
                 */
                public static final int RUN_ENDS = 1;
                public static final int SET = 2;
            }

            public static final class Repetition {
                /**
                 * Repetition units 1 to 4, from minutes to week.
                 */
                public static final int MINUTES = 1;

                public static final int HOURS = 2;

                public static final int DAYS = 3;

                public static final int WEEK = 4;
            }

            public static final class Condition {
                /**
                 * Run conditions 0 to 3; ALWAYS is 0.
                 */
                public static final int ALWAYS = 0;

                public static final int FORMULA_JUDGE = 1;

                public static final int CUSTOM_JUDGE = 2;

                public static final int EARLY_WARNING = 3;
            }
        }

        public static final class RunType {
            /**
             * DEFAULT is -1, below the run types 0 to 10, which are contiguous, so a range check 0
             * ≤ v ≤ 10 accepts every listed type and rejects DEFAULT.
             */
            public static final int DEFAULT = -1;

            /** Generate snapshot */
            public static final int SNAPSHOT = 0;

            /** Send emails */
            public static final int SEND_EMAIL = 1;

            /** Send the ftp server */
            public static final int SEND_FTP = 2;

            /** Pushing notice */
            public static final int PUSH_MESSAGE = 3;

            /** Printer printing */
            public static final int PRINT = 4;

            /** Send mobile SMS */
            public static final int SEND_SMS = 5;

            /** Mount to directory */
            public static final int MOUNT_DIR = 6;

            /** Custom classes */
            public static final int CUSTOM_CLASS = 7;

            /** Send Time Report */
            public static final int TIMING_REPORT = 8;

            /** Client Notice */
            public static final int CLIENT_NOTIFICATION = 9;

            /** Upload sftp server */
            public static final int SEND_SFTP = 10;
        }

        public static final class ClientNotification {
            public static final class Type {
                /**
                 * Notice content kinds from MobileMessageType.toInt(), read at run time.
                 */
                public static final int TEXT = MobileMessageType.TEXT.toInt();

                public static final int NEWS = MobileMessageType.NEWS.toInt();

                public static final int FILE = MobileMessageType.FILE.toInt();
            }

            public static final class Terminal {

                /**
                 * Single bits 1, 2 and 4: APP | DINGTALK is 5, and 5 & WECHAT is 0.
                 */
                public static final int APP = 1;
                public static final int WECHAT = 1 << 1;
                public static final int DINGTALK = 1 << 2;
            }
        }

        public static final class FtpMode {
            /**
             * Lowercase FTP modes passive and active.
             */
            public static final String PASSIVE = "passive";

            public static final String ACTIVE = "active";
        }

        public static final class Dispose {
            /**
             * The non-negative values equal the counts in the names, 0, 1 and 5, while WITHOUT
             * (-1) and CUSTOM (-2) are negative, so a sign test splits them from the counts.
             */
            public static final int ENDS_WITH_CLEANING_UP = 0;

            public static final int LEAVE_RECENTLY_1 = 1;

            public static final int LEAVE_RECENTLY_5 = 5;

            public static final int WITHOUT = -1;

            public static final int CUSTOM = -2;
        }

        public static final class Frequency {

            /**
             * Digit strings, not ints: Integer.parseInt(EXPRESSION) is 4, and "1".equals(1) is
             * false, so comparisons must use strings.
             */
            public static final String ONCE = "1";

            public static final String REPEAT = "2";

            public static final String DETAIL = "3";

            public static final String EXPRESSION = "4";

            public static final class Detail {
                /**
                 * Detail uses the int codes 1 to 3, while the enclosing Frequency uses strings, so
                 * the two are compared differently.
                 */
                public static final int DAILY = 1;

                public static final int WEEKLY = 2;

                public static final int MONTHLY = 3;
            }
        }

        public static final class EndTime {
            public static final class Type {

                /**
                 * End time kinds 1 to 4, compared as ints.
                 */
                public static final int ONCE = 1;

                public static final int DURATION = 2;

                public static final int SET = 3;

                public static final int REPEAT_COUNT = 4;
            }
        }

        public static final class Basic {

            public static final class UserType {
                /**
                 * User kinds as the strings "1" and "2", unlike User.PLATFORM_USER, which is the
                 * int 1; a String never equals an Integer, so values from the two groups must be
                 * converted before comparing.
                 */
                public static final String PLATFORM = "1";

                public static final String CUSTOM = "2";
            }
        }
    }

    public static final class Label {

        public static final class AssociateType {
            /**
             * The schedule association value comes from LabelRelatedType.SCHEDULE.getValue() at
             * run time.
             */
            public static final int SCHEDULE = LabelRelatedType.SCHEDULE.getValue();
        }
    }

    public static final class Appearance {

        public static final class Directory {

            public static final class ExpansionType {
                /**
                 * Directory expansion: 0 closed and 1 open.
                 */
                public static final int EXPANSION_CLOSE = 0;

                public static final int EXPANSION_OPEN = 1;
            }
        }

        public static final class LoginType {

            /**
             * Login appearance kinds from LoginAppearanceType.toInteger(), read at run time, so
             * they are not switch case labels.
             */
            public static final int LOGIN_PLUGIN = LoginAppearanceType.LOGIN_PLUGIN.toInteger();

            public static final int LOGIN_URL = LoginAppearanceType.LOGIN_URL.toInteger();
        }
    }

    public static final class Hyperlink {
        /**
         * Link keys in camelCase; each name maps to one key string.
         */
        public static final String DECISION_HYPERLINK_CONFIG = "hyperlink";

        public static final String EXTDBCONFIG = "ExtDBConfig";

        /**
         * The value is clusterConfig, spelled as shown.
         */
        public static final String ClUSTER_CONFIG = "clusterConfig";

        public static final String REGISTRATION_GUIDE = "registrationGuide";

        public static final String UPGRADE_GUIDE = "upgradeGuide";

        public static final String DECISION_SYSTEM = "decisionSystem";

        public static final String AUTHORITY_MANAGER = "authorityManager";

        public static final String REGISTER_CONFIG = "registerConfig";

        public static final String SCHEDULER = "scheduler";

        public static final String INTELLIGENCE = "intelligence";

        public static final String SECURITYMODULE = "securityModule";

        public static final String MARKET_SMS = "marketSMS";

        public static final String FORGET_PWD = "forgetPWD";

        public static final String PERSONAL_MESSAGE = "personalMessage";

        public static final String RECHARGE = "recharge";

        public static final String REGISTER = "register";

        public static final String SPIDER_CONFIG = "spiderConfig";

        /** Link cloud plugin */
        public static final String MARKET_CLOUD = "marketCloud";

        /** Driver configuration link */
        public static final String DRIVER = "driver";

        /** SMS template link */
        public static final String SMS_TEMPLATE = "smsTemplate";

        /** Expand user cloud incentive */
        public static final String CLOUD_INCENTIVE = "cloudUserIncentive";

        /** Plug-in registration link configuration */
        public static final String PLUGIN_REGISTER_CONFIG = "pluginRegisterConfig";

        /** Temporary file directory free space */
        public static final String TMP_DIR_FREE_SPACE = "tmpDirFreeSpace";

        /** Administrator roles lack resource authorization */
        public static final String NONE_PRIVILEGE = "nonePrivilege";

        /** Engineering platform enterprise features */
        public static final String FEATURES = "features";

        /** Installing tools.jar */
        public static final String TOOLS_JAR = "toolsJar";

        /** Time Report Record */
        public static final String SCHEDULE_RECORD = "scheduleRecord";

        /** https nginx configuration */
        public static final String HTTPS_NGINX = "httpsNginx";

        /** Cloud demo */
        public static final String CLOUD_DEMO = "cloudDemo";

        /** Cloud center */
        public static final String CLOUD_CENTER = "cloudCenter";

        /** Cloud detail */
        public static final String CLOUD_DETAIL = "cloudDetail";
        /**
         * Merge parameters for cluster redirects
         */
        public static final String CLUSTER_REDIRECT_PARAMETER = "clusterRedirectParameter";

        /** Latest user update documents */
        public static final String USER_UPDATE = "userUpdate";

        /** Import of user documents */
        public static final String USER_IMPORT = "userImport";

        /** Documents synchronized by users */
        public static final String USER_SYNC = "userSync";

        /** User import failure file */
        public static final String USER_IMPORT_FAIL = "userImportFail";

        /** User sync failure file */
        public static final String USER_SYNC_FAIL = "userSyncFail";

        /** Cluster engine connectivity issues */
        public static final String CLUSTER_ERROR_CHECKING = "clusterErrorChecking";

        /** WebSocket connects to https not working properly */
        public static final String WEBSOCKET_CONNECT = "websocketConnect";

        /** Encryption method change/cancellation */
        public static final String ENCRYPTION_CHANGE = "encryptionChange";

        /**
         * Keys are database plus the product name, except CLICKHOUSE, ODPS and KYLIGENCE, whose
         * values are clickhouse, odps and kyligence with no prefix, so a key built from the
         * database prefix does not reach those three.
         */
        public static final class Database {
            /** View Kylin documents for details */
            public static final String KYLIN = "databaseKylin";

            /** View Derby documentation for details */
            public static final String DERBY = "databaseDerby";

            /**For more information, see Vertica documents */
            public static final String VERTICA = "databaseVertica";

            /**For more information, see DB2-related documents */
            public static final String DB2 = "databaseDb2";

            /** Informix for more information */
            public static final String INFORMIX = "databaseInformix";

            /** View SqlServer documents for details */
            public static final String SQLSERVER = "databaseSqlserver";

            /** Mysql for more information */
            public static final String MYSQL = "databaseMysql";

            /** Oracle for more information */
            public static final String ORACLE = "databaseOracle";

            /** For more information, see Greenplum document */
            public static final String GP = "databaseGp";

            /** Postgre Detail */
            public static final String POSTGRE = "databasePostgre";

            /** Ads Detail */
            public static final String ADS = "databaseAds";

            /** Redshift Detail */
            public static final String REDSHIFT = "databaseRedshift";

            /** Impala Detail */
            public static final String IMPALA = "databaseImpala";

            /** Phoenix Detail */
            public static final String PHOENIX = "databasePhoenix";

            /** Gbase8a Detail */
            public static final String GBASE8A = "databaseGbase8a";

            /** Gbase8s Detail */
            public static final String GBASE8S = "databaseGbase8s";

            /** Gbase8T Details */
            public static final String GBASE8T = "databaseGbase8t";

            /** H2 for more information, see the following documents */
            public static final String H2 = "databaseH2";

            /** View Elk docs for details */
            public static final String ELK = "databaseElk";

            /**For more information, see Huawei FusionInsight HD Product Documents */
            public static final String FUSIONINSIGHT = "databaseFusioninsight";

            /** View Hive Products for more information */
            public static final String HIVE = "databaseHive";

            /** Hsql for more information */
            public static final String HSQL = "databaseHsql";

            /** For more information, see the Kingbase document */
            public static final String KINGBASE = "databaseKingbase";

            /** Presto Detail */
            public static final String PRESTO = "databasePresto";

            /** SAP HANA Detail */
            public static final String HANA = "databaseHana";

            /** Sybase Detail */
            public static final String SYBASE = "databaseSybase";

            /** For more information, see the SPARK document */
            public static final String SPARK = "databaseSpark";

            /** Sqlite Detail */
            public static final String SQLITE = "databaseSqlite";

            /** Teradata Detail */
            public static final String TERADATA = "databaseTeradata";

            /** Inceptor document detail */
            public static final String INCEPTOR = "databaseInceptor";

            /** Hbase Detail */
            public static final String HBASE = "databaseHbase";

            /** Other databases, please check with FineReport third party database driver */
            public static final String OTHER = "databaseOther";

            /** DWS Detail */
            public static final String DWS = "databaseDws";

            /** LibrA Detail */
            public static final String LIBRA = "databaseLibrA";

            /** Other ODBC database */
            public static final String OTHER_ODBC = "databaseOtherOdbc";

            /** ClickHouse Detail */
            public static final String CLICKHOUSE = "clickhouse";

            /** Alibaba Cloud odps analysis engine documents */
            public static final String ODPS = "odps";

            /** kyligence */
            public static final String KYLIGENCE = "kyligence";
        }
    }
}
