/*
 * Concrete Room database behind AppDatabase: it declares eighteen tables, keeps them in step with
 * schema version 16, and hands out one shared DAO object per DAO type. createOpenHelper wraps a
 * RoomOpenHelper.Delegate whose callbacks create, drop and check the tables while Room opens the
 * file. onOpen stores the open handle and starts the invalidation tracker before user callbacks
 * run. createAllTables, dropAllTables, onValidateSchema and createInvalidationTracker must all
 * name the same eighteen tables. The ten DAO getters build their objects lazily and cache them in
 * volatile fields, locking on this database instance.
 */
package com.priravik.priravik.data.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.storage.CityItemDao;
import app.storage.CountryDao;
import app.storage.CountryDao2;
import app.storage.FavoriteDao;
import app.storage.FavoriteDaoImpl;
import app.storage.HelloDataSource;
import app.storage.IdentityDataSource;
import app.storage.IdentityStatusDaoImpl;
import app.storage.MenuPaymentTariffDao;
import app.storage.NotificationDao;
import app.storage.NotificationDaoImpl;
import app.storage.OnboardingDao;
import app.storage.OnboardingDaoImpl;
import app.storage.PushMessageDao;
import app.storage.PushMessageDao2;
import app.storage.SettingsDaoImpl;
import app.storage.SettingsDataSource;
import app.storage.TripDao;
import app.storage.TripDaoImpl;
import app.storage.TripDaoImpl2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fills in the abstract hooks of AppDatabase. mDatabase and mCallbacks are inherited fields, and
 * the invalidation tracker receives this instance as its database.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Caches the HelloDataSource that helloDao builds as a SettingsDaoImpl. Each of these ten
     * private volatile fields starts null and is written at most once, inside a block synchronized
     * on this, by the getter that owns it. Field names do not follow the types they hold, so find
     * a field through its getter.
     */
    private volatile HelloDataSource settingsDao;
    /**
     * Caches the SettingsDataSource from settingsDataSource, built as a FavoriteDaoImpl.
     */
    private volatile SettingsDataSource favoriteDao;
    /**
     * Caches the CountryDao from countryDao, built as a CountryDao2.
     */
    private volatile CountryDao pushMessageDetailsDao;
    /**
     * Caches the PushMessageDao from pushMessageDao, built as a PushMessageDao2.
     */
    private volatile PushMessageDao countryDao;
    /**
     * Caches the CityItemDao from cityItemDao, built as a MenuPaymentTariffDao.
     */
    private volatile CityItemDao pushMessageDao;
    /**
     * Caches the FavoriteDao from favoriteDao, built as an OnboardingDaoImpl.
     */
    private volatile FavoriteDao onboardingDao;
    /**
     * Caches the TripDao from tripDao, built as a TripDaoImpl.
     */
    private volatile TripDao tariffDao;
    /**
     * Caches the NotificationDao from notificationDao, built as a TripDaoImpl2.
     */
    private volatile NotificationDao tripDao;
    /**
     * Caches the OnboardingDao from onboardingDao, built as an IdentityStatusDaoImpl.
     */
    private volatile OnboardingDao identityStatusDao;
    /**
     * Caches the IdentityDataSource from identityDataSource, built as a NotificationDaoImpl.
     */
    private volatile IdentityDataSource notificationDao;

    /**
     * Builds the SQLite open helper Room uses for this database. The delegate carries the schema
     * steps. The two strings passed after it are identity hashes that RoomOpenHelper compares with
     * the hash stored in room_master_table to tell whether an existing file already matches this
     * schema.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 16 goes to the delegate. RoomOpenHelper compares this number with the
        // file's version to choose between creating the tables, running migrations or, where
        // allowed, dropping and recreating them.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(16) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Each CREATE uses IF NOT EXISTS, so running it against a file that already has
                // the table leaves that table and its rows as they are. Every NOT NULL and PRIMARY
                // KEY written here must match the flags and key positions checked in
                // onValidateSchema.
                db.execSQL("CREATE TABLE IF NOT EXISTS `settings` (`id` INTEGER NOT NULL, `settings_json` TEXT, PRIMARY KEY(`id`))");
                // countries and countries_info both key on an INTEGER id and carry one nullable
                // TEXT column each.
                db.execSQL("CREATE TABLE IF NOT EXISTS `countries` (`id` INTEGER NOT NULL, `country_json` TEXT, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `countries_info` (`id` INTEGER NOT NULL, `country_info_json` TEXT, PRIMARY KEY(`id`))");
                // push_messages and notifications share the uuid key and payload columns;
                // notifications adds a NOT NULL is_shown column.
                db.execSQL("CREATE TABLE IF NOT EXISTS `push_messages` (`uuid` TEXT NOT NULL, `message_id` TEXT, `delivery_timestamp` INTEGER, `push_message_json` TEXT, PRIMARY KEY(`uuid`))");
                // show_count is NOT NULL with no DEFAULT clause, so every insert must supply it.
                db.execSQL("CREATE TABLE IF NOT EXISTS `push_message_details` (`type` TEXT NOT NULL, `show_count` INTEGER NOT NULL, PRIMARY KEY(`type`))");
                // The key is timestamp alone, so two rows with the same timestamp cannot both be
                // stored; the conflict handling of the inserting statement decides the outcome.
                db.execSQL("CREATE TABLE IF NOT EXISTS `menu_clicks` (`timestamp` INTEGER NOT NULL, `type` TEXT NOT NULL, `city_id` INTEGER NOT NULL, PRIMARY KEY(`timestamp`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `favorites` (`id` TEXT NOT NULL, `favorite_json` TEXT, PRIMARY KEY(`id`))");
                // Composite key: rows with (id, baseId) of ("a", 1) and ("a", 2) are distinct,
                // while a second ("a", 1) conflicts. isActive is a NOT NULL INTEGER, and
                // createTimestamp may be null.
                db.execSQL("CREATE TABLE IF NOT EXISTS `trips` (`id` TEXT NOT NULL, `baseId` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `createTimestamp` INTEGER, `trip_json` TEXT, PRIMARY KEY(`id`, `baseId`))");
                // trip_details keys on orderId alone, not on the pair that trips uses.
                db.execSQL("CREATE TABLE IF NOT EXISTS `trip_details` (`orderId` TEXT NOT NULL, `trip_details_json` TEXT, PRIMARY KEY(`orderId`))");
                // payment_methods also keys on a pair, id then type, which matches key positions 1
                // and 2 in onValidateSchema.
                db.execSQL("CREATE TABLE IF NOT EXISTS `payment_methods` (`id` INTEGER NOT NULL, `type` TEXT NOT NULL, `payment_method_json` TEXT, PRIMARY KEY(`id`, `type`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `tariffs` (`code` TEXT NOT NULL, `tariff_json` TEXT, PRIMARY KEY(`code`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `notifications` (`uuid` TEXT NOT NULL, `message_id` TEXT, `is_shown` INTEGER NOT NULL, `delivery_timestamp` INTEGER, `push_message_json` TEXT, PRIMARY KEY(`uuid`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `hello` (`id` INTEGER NOT NULL, `hello_json` TEXT, PRIMARY KEY(`id`))");
                // joint_trips keys on id alone, unlike trips, which also needs baseId.
                db.execSQL("CREATE TABLE IF NOT EXISTS `joint_trips` (`id` TEXT NOT NULL, `createTimestamp` INTEGER, `trip_json` TEXT, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `joint_trip_details` (`id` TEXT NOT NULL, `trip_details_json` TEXT, PRIMARY KEY(`id`))");
                // onboarding holds one row per type, with a NOT NULL is_shown column.
                db.execSQL("CREATE TABLE IF NOT EXISTS `onboarding` (`type` TEXT NOT NULL, `is_shown` INTEGER NOT NULL, `onboarding_json` TEXT, PRIMARY KEY(`type`))");
                // Only table with AUTOINCREMENT: SQLite assigns id when it is omitted and does not
                // reuse values after deletes. Every other column here, is_completed included,
                // accepts null.
                db.execSQL("CREATE TABLE IF NOT EXISTS `identity_status` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id_phone` TEXT, `mcc` TEXT, `code` TEXT, `is_completed` INTEGER)");
                // Keyed by base_id, so it holds at most one timestamp per base_id.
                db.execSQL("CREATE TABLE IF NOT EXISTS `archive_order_date` (`base_id` INTEGER NOT NULL, `timestamp` INTEGER, PRIMARY KEY(`base_id`))");
                // room_master_table is Room's own bookkeeping table, which is why dropAllTables
                // and onValidateSchema leave it out.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed row id 42 combined with INSERT OR REPLACE keeps exactly one row. The
                // stored hash is the same value passed as the first hash argument to
                // RoomOpenHelper, and the two must change together whenever the schema does.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '29dd9a12009f1f6be10c2add46c0380b')");
            }

            // Runs before createAllTables when the tables are to be rebuilt. The drop list must
            // name the same eighteen tables as createAllTables, or a table left out would keep its
            // old shape because its CREATE uses IF NOT EXISTS.
            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // IF EXISTS lets each drop succeed even on a file where that table was never
                // created.
                db.execSQL("DROP TABLE IF EXISTS `settings`");
                db.execSQL("DROP TABLE IF EXISTS `countries`");
                db.execSQL("DROP TABLE IF EXISTS `countries_info`");
                db.execSQL("DROP TABLE IF EXISTS `push_messages`");
                db.execSQL("DROP TABLE IF EXISTS `push_message_details`");
                db.execSQL("DROP TABLE IF EXISTS `menu_clicks`");
                db.execSQL("DROP TABLE IF EXISTS `favorites`");
                db.execSQL("DROP TABLE IF EXISTS `trips`");
                db.execSQL("DROP TABLE IF EXISTS `trip_details`");
                db.execSQL("DROP TABLE IF EXISTS `payment_methods`");
                db.execSQL("DROP TABLE IF EXISTS `tariffs`");
                db.execSQL("DROP TABLE IF EXISTS `notifications`");
                db.execSQL("DROP TABLE IF EXISTS `hello`");
                db.execSQL("DROP TABLE IF EXISTS `joint_trips`");
                db.execSQL("DROP TABLE IF EXISTS `joint_trip_details`");
                db.execSQL("DROP TABLE IF EXISTS `onboarding`");
                db.execSQL("DROP TABLE IF EXISTS `identity_status`");
                db.execSQL("DROP TABLE IF EXISTS `archive_order_date`");
                // Registered callbacks hear about the wipe only after every table is gone.
                // mCallbacks is checked for null because the inherited list may be absent.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
                    }
                }
            }

            // Runs after the tables are first created and only forwards the event to each
            // registered callback, in list order.
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                    }
                }
            }

            // Runs each time the file is opened, after any creation or migration step.
            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Stores the open handle first, so the tracker setup and the callbacks that follow
                // see this database rather than a null or older handle.
                AppDatabase_Impl.this.mDatabase = db;
                // The tracker is set up before the user callbacks, so it is ready when they run.
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                    }
                }
            }

            // No preparation is needed before migrations, so this step is empty.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
                // Clears triggers that Room keeps for full-text-search tables. None of the
                // eighteen tables here is created as a virtual FTS table.
                DBUtil.dropFtsSyncTriggers(db);
            }

            // Compares the expected schema of every table with the one found in the database.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Each map's initial capacity equals the table's column count, here 2. The
                // expected TableInfo has empty foreign-key and index sets, so a live table that
                // gained an index or a foreign key also fails the check.
                HashMap columnsSettings = new HashMap(2);
                // TableInfo.Column takes the name, SQL type, notNull flag, primary-key position
                // and default value before its last argument. Position 1 marks the first key
                // column, 0 marks a non-key column, and a null default means no DEFAULT clause.
                columnsSettings.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                columnsSettings.put("settings_json", new TableInfo.Column("settings_json", "TEXT", false, 0, null, 1));
                TableInfo infoSettings = new TableInfo("settings", columnsSettings, new HashSet(0), new HashSet(0));
                // TableInfo.read describes the table as it actually exists in db, and equals
                // compares that description with the expected one built above.
                TableInfo existingSettings = TableInfo.read(db, "settings");
                // Checks stop at the first mismatch, so later tables are not inspected and the
                // message only ever names one table.
                if (!infoSettings.equals(existingSettings)) {
                    // The message names the table, then the entity class in parentheses, then the
                    // expected and found descriptions. RoomOpenHelper treats a false result as a
                    // failed open or migration.
                    return new RoomOpenHelper.ValidationResult(false, "settings(com.priravik.priravik.data.room.dao.SettingsWrapper).\n Expected:\n" + infoSettings + "\n Found:\n" + existingSettings);
                }
                HashMap columnsCountries = new HashMap(2);
                columnsCountries.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                columnsCountries.put("country_json", new TableInfo.Column("country_json", "TEXT", false, 0, null, 1));
                TableInfo infoCountries = new TableInfo("countries", columnsCountries, new HashSet(0), new HashSet(0));
                TableInfo existingCountries = TableInfo.read(db, "countries");
                if (!infoCountries.equals(existingCountries)) {
                    return new RoomOpenHelper.ValidationResult(false, "countries(com.priravik.priravik.data.room.dao.CountryWrapper).\n Expected:\n" + infoCountries + "\n Found:\n" + existingCountries);
                }
                HashMap columnsCountriesInfo = new HashMap(2);
                columnsCountriesInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                columnsCountriesInfo.put("country_info_json", new TableInfo.Column("country_info_json", "TEXT", false, 0, null, 1));
                TableInfo infoCountriesInfo = new TableInfo("countries_info", columnsCountriesInfo, new HashSet(0), new HashSet(0));
                TableInfo existingCountriesInfo = TableInfo.read(db, "countries_info");
                if (!infoCountriesInfo.equals(existingCountriesInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "countries_info(com.priravik.priravik.data.room.dao.CountryInfoWrapper).\n Expected:\n" + infoCountriesInfo + "\n Found:\n" + existingCountriesInfo);
                }
                // Capacity 4 for the four push_messages columns; only uuid is NOT NULL and part of
                // the key.
                HashMap columnsPushMessages = new HashMap(4);
                columnsPushMessages.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, 1));
                columnsPushMessages.put("message_id", new TableInfo.Column("message_id", "TEXT", false, 0, null, 1));
                columnsPushMessages.put("delivery_timestamp", new TableInfo.Column("delivery_timestamp", "INTEGER", false, 0, null, 1));
                columnsPushMessages.put("push_message_json", new TableInfo.Column("push_message_json", "TEXT", false, 0, null, 1));
                TableInfo infoPushMessages = new TableInfo("push_messages", columnsPushMessages, new HashSet(0), new HashSet(0));
                TableInfo existingPushMessages = TableInfo.read(db, "push_messages");
                if (!infoPushMessages.equals(existingPushMessages)) {
                    return new RoomOpenHelper.ValidationResult(false, "push_messages(com.priravik.priravik.data.room.dao.PushMessageWrapper).\n Expected:\n" + infoPushMessages + "\n Found:\n" + existingPushMessages);
                }
                HashMap columnsPushMessageDetails = new HashMap(2);
                columnsPushMessageDetails.put("type", new TableInfo.Column("type", "TEXT", true, 1, null, 1));
                // show_count has notNull true and position 0: it is required but not part of the
                // key.
                columnsPushMessageDetails.put("show_count", new TableInfo.Column("show_count", "INTEGER", true, 0, null, 1));
                TableInfo infoPushMessageDetails = new TableInfo("push_message_details", columnsPushMessageDetails, new HashSet(0), new HashSet(0));
                TableInfo existingPushMessageDetails = TableInfo.read(db, "push_message_details");
                if (!infoPushMessageDetails.equals(existingPushMessageDetails)) {
                    return new RoomOpenHelper.ValidationResult(false, "push_message_details(com.priravik.priravik.data.room.dao.PushMessageDetailsWrapper).\n Expected:\n" + infoPushMessageDetails + "\n Found:\n" + existingPushMessageDetails);
                }
                HashMap columnsMenuClicks = new HashMap(3);
                // timestamp alone sits at key position 1, forming the single-column key of
                // menu_clicks.
                columnsMenuClicks.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, 1));
                columnsMenuClicks.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                columnsMenuClicks.put("city_id", new TableInfo.Column("city_id", "INTEGER", true, 0, null, 1));
                TableInfo infoMenuClicks = new TableInfo("menu_clicks", columnsMenuClicks, new HashSet(0), new HashSet(0));
                TableInfo existingMenuClicks = TableInfo.read(db, "menu_clicks");
                if (!infoMenuClicks.equals(existingMenuClicks)) {
                    return new RoomOpenHelper.ValidationResult(false, "menu_clicks(com.priravik.priravik.data.room.dao.MenuClickItem).\n Expected:\n" + infoMenuClicks + "\n Found:\n" + existingMenuClicks);
                }
                HashMap columnsFavorites = new HashMap(2);
                columnsFavorites.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                columnsFavorites.put("favorite_json", new TableInfo.Column("favorite_json", "TEXT", false, 0, null, 1));
                TableInfo infoFavorites = new TableInfo("favorites", columnsFavorites, new HashSet(0), new HashSet(0));
                TableInfo existingFavorites = TableInfo.read(db, "favorites");
                if (!infoFavorites.equals(existingFavorites)) {
                    return new RoomOpenHelper.ValidationResult(false, "favorites(com.priravik.priravik.data.room.dao.FavoriteWrapper).\n Expected:\n" + infoFavorites + "\n Found:\n" + existingFavorites);
                }
                HashMap columnsTrips = new HashMap(5);
                // id at position 1 and baseId at position 2 restate PRIMARY KEY(`id`, `baseId`);
                // the positions must follow that key's column order.
                columnsTrips.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                columnsTrips.put("baseId", new TableInfo.Column("baseId", "INTEGER", true, 2, null, 1));
                columnsTrips.put("isActive", new TableInfo.Column("isActive", "INTEGER", true, 0, null, 1));
                columnsTrips.put("createTimestamp", new TableInfo.Column("createTimestamp", "INTEGER", false, 0, null, 1));
                columnsTrips.put("trip_json", new TableInfo.Column("trip_json", "TEXT", false, 0, null, 1));
                TableInfo infoTrips = new TableInfo("trips", columnsTrips, new HashSet(0), new HashSet(0));
                TableInfo existingTrips = TableInfo.read(db, "trips");
                if (!infoTrips.equals(existingTrips)) {
                    return new RoomOpenHelper.ValidationResult(false, "trips(com.priravik.priravik.data.room.dao.TripWrapper).\n Expected:\n" + infoTrips + "\n Found:\n" + existingTrips);
                }
                HashMap columnsTripDetails = new HashMap(2);
                columnsTripDetails.put("orderId", new TableInfo.Column("orderId", "TEXT", true, 1, null, 1));
                columnsTripDetails.put("trip_details_json", new TableInfo.Column("trip_details_json", "TEXT", false, 0, null, 1));
                TableInfo infoTripDetails = new TableInfo("trip_details", columnsTripDetails, new HashSet(0), new HashSet(0));
                TableInfo existingTripDetails = TableInfo.read(db, "trip_details");
                if (!infoTripDetails.equals(existingTripDetails)) {
                    return new RoomOpenHelper.ValidationResult(false, "trip_details(com.priravik.priravik.data.room.dao.TripDetailsWrapper).\n Expected:\n" + infoTripDetails + "\n Found:\n" + existingTripDetails);
                }
                HashMap columnsPaymentMethods = new HashMap(3);
                columnsPaymentMethods.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                // type is key position 2 after id, as in PRIMARY KEY(`id`, `type`).
                columnsPaymentMethods.put("type", new TableInfo.Column("type", "TEXT", true, 2, null, 1));
                columnsPaymentMethods.put("payment_method_json", new TableInfo.Column("payment_method_json", "TEXT", false, 0, null, 1));
                TableInfo infoPaymentMethods = new TableInfo("payment_methods", columnsPaymentMethods, new HashSet(0), new HashSet(0));
                TableInfo existingPaymentMethods = TableInfo.read(db, "payment_methods");
                if (!infoPaymentMethods.equals(existingPaymentMethods)) {
                    return new RoomOpenHelper.ValidationResult(false, "payment_methods(com.priravik.priravik.data.room.dao.PaymentMethodWrapper).\n Expected:\n" + infoPaymentMethods + "\n Found:\n" + existingPaymentMethods);
                }
                HashMap columnsTariffs = new HashMap(2);
                columnsTariffs.put("code", new TableInfo.Column("code", "TEXT", true, 1, null, 1));
                columnsTariffs.put("tariff_json", new TableInfo.Column("tariff_json", "TEXT", false, 0, null, 1));
                TableInfo infoTariffs = new TableInfo("tariffs", columnsTariffs, new HashSet(0), new HashSet(0));
                TableInfo existingTariffs = TableInfo.read(db, "tariffs");
                if (!infoTariffs.equals(existingTariffs)) {
                    return new RoomOpenHelper.ValidationResult(false, "tariffs(com.priravik.priravik.data.room.dao.TariffWrapper).\n Expected:\n" + infoTariffs + "\n Found:\n" + existingTariffs);
                }
                HashMap columnsNotifications = new HashMap(5);
                columnsNotifications.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, 1));
                columnsNotifications.put("message_id", new TableInfo.Column("message_id", "TEXT", false, 0, null, 1));
                // is_shown is the only NOT NULL column of notifications besides uuid.
                columnsNotifications.put("is_shown", new TableInfo.Column("is_shown", "INTEGER", true, 0, null, 1));
                columnsNotifications.put("delivery_timestamp", new TableInfo.Column("delivery_timestamp", "INTEGER", false, 0, null, 1));
                columnsNotifications.put("push_message_json", new TableInfo.Column("push_message_json", "TEXT", false, 0, null, 1));
                TableInfo infoNotifications = new TableInfo("notifications", columnsNotifications, new HashSet(0), new HashSet(0));
                TableInfo existingNotifications = TableInfo.read(db, "notifications");
                if (!infoNotifications.equals(existingNotifications)) {
                    return new RoomOpenHelper.ValidationResult(false, "notifications(com.priravik.priravik.data.room.dao.NotificationWrapper).\n Expected:\n" + infoNotifications + "\n Found:\n" + existingNotifications);
                }
                HashMap columnsHello = new HashMap(2);
                columnsHello.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                columnsHello.put("hello_json", new TableInfo.Column("hello_json", "TEXT", false, 0, null, 1));
                TableInfo infoHello = new TableInfo("hello", columnsHello, new HashSet(0), new HashSet(0));
                TableInfo existingHello = TableInfo.read(db, "hello");
                if (!infoHello.equals(existingHello)) {
                    return new RoomOpenHelper.ValidationResult(false, "hello(com.priravik.priravik.data.room.dao.HelloWrapper).\n Expected:\n" + infoHello + "\n Found:\n" + existingHello);
                }
                HashMap columnsJointTrips = new HashMap(3);
                columnsJointTrips.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                columnsJointTrips.put("createTimestamp", new TableInfo.Column("createTimestamp", "INTEGER", false, 0, null, 1));
                columnsJointTrips.put("trip_json", new TableInfo.Column("trip_json", "TEXT", false, 0, null, 1));
                TableInfo infoJointTrips = new TableInfo("joint_trips", columnsJointTrips, new HashSet(0), new HashSet(0));
                TableInfo existingJointTrips = TableInfo.read(db, "joint_trips");
                if (!infoJointTrips.equals(existingJointTrips)) {
                    return new RoomOpenHelper.ValidationResult(false, "joint_trips(com.priravik.priravik.data.room.dao.JointTripWrapper).\n Expected:\n" + infoJointTrips + "\n Found:\n" + existingJointTrips);
                }
                HashMap columnsJointTripDetails = new HashMap(2);
                columnsJointTripDetails.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                columnsJointTripDetails.put("trip_details_json", new TableInfo.Column("trip_details_json", "TEXT", false, 0, null, 1));
                TableInfo infoJointTripDetails = new TableInfo("joint_trip_details", columnsJointTripDetails, new HashSet(0), new HashSet(0));
                TableInfo existingJointTripDetails = TableInfo.read(db, "joint_trip_details");
                if (!infoJointTripDetails.equals(existingJointTripDetails)) {
                    return new RoomOpenHelper.ValidationResult(false, "joint_trip_details(com.priravik.priravik.data.room.dao.JointTripDetailsWrapper).\n Expected:\n" + infoJointTripDetails + "\n Found:\n" + existingJointTripDetails);
                }
                HashMap columnsOnboarding = new HashMap(3);
                columnsOnboarding.put("type", new TableInfo.Column("type", "TEXT", true, 1, null, 1));
                columnsOnboarding.put("is_shown", new TableInfo.Column("is_shown", "INTEGER", true, 0, null, 1));
                columnsOnboarding.put("onboarding_json", new TableInfo.Column("onboarding_json", "TEXT", false, 0, null, 1));
                TableInfo infoOnboarding = new TableInfo("onboarding", columnsOnboarding, new HashSet(0), new HashSet(0));
                TableInfo existingOnboarding = TableInfo.read(db, "onboarding");
                if (!infoOnboarding.equals(existingOnboarding)) {
                    return new RoomOpenHelper.ValidationResult(false, "onboarding(com.priravik.priravik.data.room.dao.OnboardingWrapper).\n Expected:\n" + infoOnboarding + "\n Found:\n" + existingOnboarding);
                }
                HashMap columnsIdentityStatus = new HashMap(5);
                // id is expected as a NOT NULL INTEGER at key position 1, matching its CREATE
                // statement. is_completed is nullable, unlike the is_shown columns of
                // notifications and onboarding.
                columnsIdentityStatus.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                columnsIdentityStatus.put("id_phone", new TableInfo.Column("id_phone", "TEXT", false, 0, null, 1));
                columnsIdentityStatus.put("mcc", new TableInfo.Column("mcc", "TEXT", false, 0, null, 1));
                columnsIdentityStatus.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, 1));
                columnsIdentityStatus.put("is_completed", new TableInfo.Column("is_completed", "INTEGER", false, 0, null, 1));
                TableInfo infoIdentityStatus = new TableInfo("identity_status", columnsIdentityStatus, new HashSet(0), new HashSet(0));
                TableInfo existingIdentityStatus = TableInfo.read(db, "identity_status");
                if (!infoIdentityStatus.equals(existingIdentityStatus)) {
                    return new RoomOpenHelper.ValidationResult(false, "identity_status(com.priravik.priravik.data.room.dao.IdentityStatusWrapper).\n Expected:\n" + infoIdentityStatus + "\n Found:\n" + existingIdentityStatus);
                }
                HashMap columnsArchiveOrderDate = new HashMap(2);
                columnsArchiveOrderDate.put("base_id", new TableInfo.Column("base_id", "INTEGER", true, 1, null, 1));
                columnsArchiveOrderDate.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, 1));
                TableInfo infoArchiveOrderDate = new TableInfo("archive_order_date", columnsArchiveOrderDate, new HashSet(0), new HashSet(0));
                TableInfo existingArchiveOrderDate = TableInfo.read(db, "archive_order_date");
                // The last table reverses the test: equality here means every earlier check also
                // passed, so the whole schema is valid. A new table's check must go before this
                // block, or it would never run.
                if (infoArchiveOrderDate.equals(existingArchiveOrderDate)) {
                    // A true result with a null message is the only success this method returns.
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                // Reached only when archive_order_date alone differs, because every earlier
                // mismatch returned already.
                return new RoomOpenHelper.ValidationResult(false, "archive_order_date(com.priravik.priravik.data.room.dao.ArchiveOrderDateWrapper).\n Expected:\n" + infoArchiveOrderDate + "\n Found:\n" + existingArchiveOrderDate);
            }
        }, "29dd9a12009f1f6be10c2add46c0380b", "8c4c383814f1b5846efd930de78c2145");
        // Makes the delegate-backed RoomOpenHelper the callback of a SupportSQLiteOpenHelper
        // configuration, which also carries the context and file name from Room's configuration.
        SupportSQLiteOpenHelper.Configuration openHelperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
        // The factory from Room's configuration builds the actual helper, so the SQLite
        // implementation is whichever one the caller configured.
        return configuration.sqliteOpenHelperFactory.create(openHelperConfiguration);
    }

    /**
     * Lists the tables whose writes the tracker reports. The two empty maps mean there are no
     * shadow tables and no views mapped to tables. A table left out of this list cannot be
     * observed through the tracker.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "settings", "countries", "countries_info", "push_messages", "push_message_details", "menu_clicks", "favorites", "trips", "trip_details", "payment_methods", "tariffs", "notifications", "hello", "joint_trips", "joint_trip_details", "onboarding", "identity_status", "archive_order_date");
    }

    /**
     * No automatic migrations exist, so the spec map passed in is not read and an empty list is
     * returned. Any upgrade to version 16 relies on migrations supplied to Room's builder or on
     * destructive fallback.
     */
    @Override
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        return Arrays.asList(new Migration[0]);
    }

    /**
     * Empty because no automatic migration needs a spec class; a new set is built on each call.
     */
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    /**
     * Room reads this map to check that the converters each DAO needs were provided. A new map is
     * built on every call.
     */
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Each DAO type is paired with the implementation class its getter builds, for example
        // HelloDataSource with SettingsDaoImpl, as in helloDao. If a getter's implementation
        // changes, change the pairing here too, or the converters checked will belong to another
        // class.
        HashMap hashMap = new HashMap();
        hashMap.put(HelloDataSource.class, SettingsDaoImpl.getRequiredConverters());
        hashMap.put(SettingsDataSource.class, FavoriteDaoImpl.getRequiredConverters());
        hashMap.put(CountryDao.class, CountryDao2.getRequiredConverters());
        hashMap.put(PushMessageDao.class, PushMessageDao2.getRequiredConverters());
        hashMap.put(CityItemDao.class, MenuPaymentTariffDao.getRequiredConverters());
        hashMap.put(FavoriteDao.class, OnboardingDaoImpl.getRequiredConverters());
        hashMap.put(TripDao.class, TripDaoImpl.getRequiredConverters());
        hashMap.put(NotificationDao.class, TripDaoImpl2.getRequiredConverters());
        hashMap.put(OnboardingDao.class, IdentityStatusDaoImpl.getRequiredConverters());
        hashMap.put(IdentityDataSource.class, NotificationDaoImpl.getRequiredConverters());
        return hashMap;
    }

    /**
     * Double-checked lazy creation: once the SettingsDaoImpl exists, the unsynchronized read
     * returns it without locking. volatile makes that read see a fully constructed object.
     */
    @Override
    public HelloDataSource helloDao() {
        HelloDataSource helloDataSource;
        if (this.settingsDao != null) {
            return this.settingsDao;
        }
        // Only the first callers reach the lock. Testing the field again inside it means two
        // threads that both saw null still create a single SettingsDaoImpl, and the second one
        // takes the first one's object.
        synchronized (this) {
            if (this.settingsDao == null) {
                // The new DAO is given this database instance.
                this.settingsDao = new SettingsDaoImpl(this);
            }
            // Reads the field while still holding the lock, so the value returned is the one just
            // stored or found.
            helloDataSource = this.settingsDao;
        }
        return helloDataSource;
    }

    /**
     * Locks on this, like every getter here, so creating one DAO briefly blocks the first-time
     * creation of the others.
     */
    @Override
    public SettingsDataSource settingsDataSource() {
        SettingsDataSource settingsDataSource;
        // Same pattern as helloDao. This field holds a SettingsDataSource built as
        // FavoriteDaoImpl.
        if (this.favoriteDao != null) {
            return this.favoriteDao;
        }
        synchronized (this) {
            if (this.favoriteDao == null) {
                this.favoriteDao = new FavoriteDaoImpl(this);
            }
            settingsDataSource = this.favoriteDao;
        }
        return settingsDataSource;
    }

    /**
     * Keeps a single CountryDao2 in pushMessageDetailsDao. The first call creates it, and later
     * calls return the same object.
     */
    @Override
    public CountryDao countryDao() {
        CountryDao countryDao;
        if (this.pushMessageDetailsDao != null) {
            return this.pushMessageDetailsDao;
        }
        synchronized (this) {
            if (this.pushMessageDetailsDao == null) {
                this.pushMessageDetailsDao = new CountryDao2(this);
            }
            countryDao = this.pushMessageDetailsDao;
        }
        return countryDao;
    }

    /**
     * Keeps a PushMessageDao2 in the field named countryDao, so a change to countryDao() must not
     * touch that field.
     */
    @Override
    public PushMessageDao pushMessageDao() {
        PushMessageDao pushMessageDao;
        if (this.countryDao != null) {
            return this.countryDao;
        }
        synchronized (this) {
            if (this.countryDao == null) {
                this.countryDao = new PushMessageDao2(this);
            }
            pushMessageDao = this.countryDao;
        }
        return pushMessageDao;
    }

    /**
     * Returns the single MenuPaymentTariffDao kept in pushMessageDao, using the same locking as
     * helloDao.
     */
    @Override
    public CityItemDao cityItemDao() {
        CityItemDao cityItemDao;
        if (this.pushMessageDao != null) {
            return this.pushMessageDao;
        }
        synchronized (this) {
            if (this.pushMessageDao == null) {
                this.pushMessageDao = new MenuPaymentTariffDao(this);
            }
            cityItemDao = this.pushMessageDao;
        }
        return cityItemDao;
    }

    /**
     * Returns the single OnboardingDaoImpl kept in onboardingDao, created on first use.
     */
    @Override
    public FavoriteDao favoriteDao() {
        FavoriteDao favoriteDao;
        if (this.onboardingDao != null) {
            return this.onboardingDao;
        }
        synchronized (this) {
            if (this.onboardingDao == null) {
                this.onboardingDao = new OnboardingDaoImpl(this);
            }
            favoriteDao = this.onboardingDao;
        }
        return favoriteDao;
    }

    /**
     * Returns the single TripDaoImpl kept in tariffDao, created on first use.
     */
    @Override
    public TripDao tripDao() {
        TripDao tripDao;
        if (this.tariffDao != null) {
            return this.tariffDao;
        }
        synchronized (this) {
            if (this.tariffDao == null) {
                this.tariffDao = new TripDaoImpl(this);
            }
            tripDao = this.tariffDao;
        }
        return tripDao;
    }

    /**
     * Returns the single TripDaoImpl2 kept in tripDao; it is a separate object from the
     * TripDaoImpl that tripDao() returns.
     */
    @Override
    public NotificationDao notificationDao() {
        NotificationDao notificationDao;
        if (this.tripDao != null) {
            return this.tripDao;
        }
        synchronized (this) {
            if (this.tripDao == null) {
                this.tripDao = new TripDaoImpl2(this);
            }
            notificationDao = this.tripDao;
        }
        return notificationDao;
    }

    /**
     * Returns the single NotificationDaoImpl kept in notificationDao, created on first use.
     */
    @Override
    public IdentityDataSource identityDataSource() {
        IdentityDataSource identityDataSource;
        if (this.notificationDao != null) {
            return this.notificationDao;
        }
        synchronized (this) {
            if (this.notificationDao == null) {
                this.notificationDao = new NotificationDaoImpl(this);
            }
            identityDataSource = this.notificationDao;
        }
        return identityDataSource;
    }

    /**
     * Returns the single IdentityStatusDaoImpl kept in identityStatusDao, with the same locking as
     * the other getters.
     */
    @Override
    public OnboardingDao onboardingDao() {
        OnboardingDao onboardingDao;
        if (this.identityStatusDao != null) {
            return this.identityStatusDao;
        }
        synchronized (this) {
            if (this.identityStatusDao == null) {
                this.identityStatusDao = new IdentityStatusDaoImpl(this);
            }
            onboardingDao = this.identityStatusDao;
        }
        return onboardingDao;
    }
}
