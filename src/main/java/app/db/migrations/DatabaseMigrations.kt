/*
 * Defines the Room schema migrations from version 1 to 16 as Migration objects in a companion
 * object. The fixed steps sit in private fields and are handed out by getters, while the two steps
 * that copy from a legacy database file are built per call around a Context. Room runs whichever
 * steps cover the upgrade in version order, and each step only issues SQL on the
 * SupportSQLiteDatabase it is given. Several steps drop and recreate a table, so the rows in it
 * are lost. The legacy-copy steps catch any failure and fall back to empty tables, so the upgrade
 * still completes.
 */
package app.db.migrations

import android.content.Context
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Each migration raises the schema by one version. Steps 4→5 and 7→8 need a Context to find the
 * legacy "priravik" file, so they come from createTripsMigration and createHelloMigration rather
 * than getters. The full 1→16 chain needs both.
 */
class DatabaseMigrations {

    companion object MigrationFactory {
        /**
         * Creates three tables. menu_clicks is keyed by timestamp alone, so two clicks with the
         * same timestamp conflict on insert.
         */
        private val migration1To2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS 'push_messages' ('id' BIGINT NOT NULL, 'push_message_json' TEXT, PRIMARY KEY('id'))")
                database.execSQL("CREATE TABLE IF NOT EXISTS 'push_message_details' ('type' TEXT NOT NULL, 'show_count' INTEGER NOT NULL, PRIMARY KEY('type'))")
                database.execSQL("CREATE TABLE IF NOT EXISTS 'menu_clicks' ('timestamp' BIGINT NOT NULL, 'type' TEXT NOT NULL, 'city_id' INTEGER NOT NULL, PRIMARY KEY('timestamp'))")
            }
        }

        private val migration2To3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Favorites are stored as one JSON text blob per text id.
                database.execSQL("CREATE TABLE IF NOT EXISTS 'favorites' ('id' TEXT NOT NULL, 'favorite_json' TEXT, PRIMARY KEY('id'))")
            }
        }

        /**
         * Drops push_messages with all its rows and recreates it keyed by a text uuid instead of
         * the numeric id from 1→2, since SQLite cannot change a primary key in place.
         */
        private val migration3To4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("DROP TABLE IF EXISTS 'push_messages'")
                database.execSQL("CREATE TABLE IF NOT EXISTS 'push_messages' ('uuid' TEXT NOT NULL, 'message_id' TEXT, 'delivery_timestamp' BIGINT, 'push_message_json' TEXT, PRIMARY KEY('uuid'))")
            }
        }

        private val migration5To6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("DROP TABLE IF EXISTS 'tariffs'")
                database.execSQL("DROP TABLE IF EXISTS 'payment_methods'")
                database.execSQL("CREATE TABLE IF NOT EXISTS 'tariffs' ('id' TEXT NOT NULL, 'tariff_json' TEXT, PRIMARY KEY('id'))")
                // payment_methods uses a composite key, so (1, 'x') and (1, 'y') can coexist, but
                // a second (1, 'x') cannot.
                database.execSQL("CREATE TABLE IF NOT EXISTS 'payment_methods' ('id' INTEGER NOT NULL, 'type' TEXT NOT NULL, 'payment_method_json' TEXT, PRIMARY KEY('id', 'type'))")
            }
        }

        /**
         * Rebuilds notifications empty, with the push_messages layout from 3→4 plus a NOT NULL
         * is_shown column stored as INTEGER.
         */
        private val migration6To7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("DROP TABLE IF EXISTS 'notifications'")
                database.execSQL("CREATE TABLE IF NOT EXISTS 'notifications' ('uuid' TEXT NOT NULL, 'is_shown' INTEGER NOT NULL, 'message_id' TEXT, 'delivery_timestamp' BIGINT, 'push_message_json' TEXT, PRIMARY KEY('uuid'))")
            }
        }

        /**
         * Rebuilds tariffs keyed by code instead of id, so the tariffs stored under the 5→6 layout
         * are discarded.
         */
        private val migration8To9 = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("DROP TABLE IF EXISTS 'tariffs'")
                database.execSQL("CREATE TABLE IF NOT EXISTS 'tariffs' ('code' TEXT NOT NULL, 'tariff_json' TEXT, PRIMARY KEY('code'))")
            }
        }

        /**
         * Keeps the push_messages layout but removes every row.
         */
        private val migration9To10 = object : Migration(9, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("DELETE FROM 'push_messages'")
            }
        }

        /**
         * Does the same for notifications: the layout is kept and all rows are removed.
         */
        private val migration10To11 = object : Migration(10, 11) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("DELETE FROM 'notifications'")
            }
        }

        /**
         * This joint_trips layout is replaced in 15→16.
         */
        private val migration11To12 = object : Migration(11, 12) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS joint_trips " +
                            "('id' TEXT NOT NULL, " +
                            "'trip_json' TEXT, " +
                            "PRIMARY KEY ('id'))"
                )
            }
        }

        private val migration12To13 = object : Migration(12, 13) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS joint_trip_details " +
                            "('id' TEXT NOT NULL, " +
                            "'trip_details_json' TEXT, " +
                            "PRIMARY KEY ('id'))"
                )
            }
        }

        /**
         * onboarding holds at most one row per type.
         */
        private val migration13To14 = object : Migration(13, 14) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS onboarding " +
                            "('type' TEXT NOT NULL, " +
                            "'is_shown' INTEGER NOT NULL, " +
                            "'onboarding_json' TEXT, " +
                            "PRIMARY KEY ('type'))"
                )
            }
        }

        /**
         * is_completed is nullable here, unlike the NOT NULL is_shown columns in notifications and
         * onboarding.
         */
        private val migration14To15 = object : Migration(14, 15) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS identity_status " +
                            "('id' INTEGER NOT NULL, " +
                            "'id_phone' TEXT, " +
                            "'mcc' TEXT, " +
                            "'code' TEXT, " +
                            "'is_completed' INTEGER, " +
                            "PRIMARY KEY ('id'))"
                )
            }
        }


        /**
         * Replaces trips and joint_trips with new layouts and adds archive_order_date. Old trip
         * rows are discarded rather than converted.
         */
        private val migration15To16 = object : Migration(15, 16) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // trip_details is emptied alongside trips but keeps its 4→5 layout.
                database.execSQL(
                    "DELETE FROM trip_details"
                )
                database.execSQL("DROP TABLE IF EXISTS trips")
                // createTimestamp is now INTEGER where the 4→5 layout used TEXT. The composite key
                // (id, baseId) stays.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS trips " +
                            "('id' TEXT NOT NULL, " +
                            "'baseId' INTEGER NOT NULL, " +
                            "'isActive' INTEGER NOT NULL, " +
                            "'createTimestamp' INTEGER, " +
                            "'trip_json' TEXT, " +
                            "PRIMARY KEY ('id', 'baseId'))"
                )

                // joint_trip_details is emptied in the same way as trip_details, and its layout is
                // kept.
                database.execSQL(
                    "DELETE FROM joint_trip_details"
                )
                database.execSQL("DROP TABLE IF EXISTS joint_trips")
                // The new joint_trips adds a createTimestamp column to the 11→12 layout.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS joint_trips " +
                            "('id' TEXT NOT NULL, " +
                            "'createTimestamp' INTEGER, " +
                            "'trip_json' TEXT, " +
                            "PRIMARY KEY ('id'))"
                )
                // archive_order_date holds at most one row per base_id, with a timestamp that may
                // be NULL.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS archive_order_date " +
                            "('base_id' INTEGER NOT NULL, " +
                            "'timestamp' INTEGER DEFAULT NULL, " +
                            "PRIMARY KEY ('base_id'))"
                )
            }
        }

        /**
         * Copies the hello data from the legacy "priravik" database;
         * if that fails, the table is recreated empty.
         */
        fun createHelloMigration(
            context: Context
        ): Migration {
            // A new Migration is built on every call, and it captures the given Context for the
            // path lookup.
            return object : Migration(7, 8) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    try {
                        val attached = database.query("PRAGMA database_list").use { cursor ->
                            var found = false
                            while (cursor.moveToNext()) {
                                if (cursor.getString(1) == "tempDb") found = true
                            }
                            found
                        }
                        if (!attached) {
                            database.execSQL("ATTACH DATABASE '${context.getDatabasePath("priravik").path}' AS tempDb")
                        }
                        database.execSQL("DROP TABLE IF EXISTS hello")
                        database.execSQL("CREATE TABLE IF NOT EXISTS main.hello ('id' INTEGER NOT NULL, 'hello_json' TEXT, PRIMARY KEY ('id'))")
                        // The scalar subquery yields the first legacy json_data row, or NULL if
                        // that table is empty, so a single row with id 0 is inserted. If
                        // tempDb.hello does not exist, this statement throws and the catch block
                        // runs.
                        database.execSQL("INSERT INTO main.hello (id, hello_json) VALUES(0, (SELECT json_data FROM tempDb.hello))")
                        // Removes the legacy table once its data has been copied.
                        database.execSQL("DROP TABLE IF EXISTS tempDb.hello")
                    } catch (t: Throwable) {
                        // Any error lands here, such as a missing legacy file or table. The table
                        // is rebuilt empty so that the migration still returns normally.
                        t.printStackTrace()
                        database.execSQL("DROP TABLE IF EXISTS hello")
                        database.execSQL("CREATE TABLE IF NOT EXISTS hello ('id' INTEGER NOT NULL, 'hello_json' TEXT, PRIMARY KEY ('id'))")
                    }
                }
            }
        }

        /**
         * Copies trips and trip details from the legacy "priravik" database;
         * if that fails, the tables are recreated empty.
         */
        fun createTripsMigration(
            context: Context
        ): Migration {
            // This step is built per call like the 7→8 step, but its ATTACH is unconditional, and
            // tempDb stays attached afterwards.
            return object : Migration(4, 5) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    try {
                        database.execSQL("ATTACH DATABASE '${context.getDatabasePath("priravik").path}' AS tempDb")
                        database.execSQL("DROP TABLE IF EXISTS trips")
                        database.execSQL("DROP TABLE IF EXISTS trip_details")
                        database.execSQL("CREATE TABLE IF NOT EXISTS main.trips ('id' TEXT NOT NULL, 'baseId' INTEGER NOT NULL, 'isActive' INTEGER NOT NULL, 'createTimestamp' TEXT, 'trip_json' TEXT, PRIMARY KEY ('id', 'baseId'))")
                        database.execSQL("CREATE TABLE IF NOT EXISTS main.trip_details ('orderId' TEXT NOT NULL, 'trip_details_json' TEXT, PRIMARY KEY ('orderId'))")
                        // Legacy columns map by position: ride_id→id, base_id→baseId,
                        // is_active→isActive, timestamp→createTimestamp, json_data→trip_json. A
                        // duplicate (ride_id, base_id) pair violates the primary key and sends the
                        // whole step to the catch block.
                        database.execSQL("INSERT INTO main.trips (id, baseId, isActive, createTimestamp, trip_json) SELECT ride_id, base_id, is_active, timestamp, json_data FROM tempDb.rides")
                        database.execSQL("INSERT INTO main.trip_details (orderId, trip_details_json) SELECT ride_id, json_data FROM tempDb.ride_details")
                        // The legacy tables are dropped only after both copies have succeeded.
                        database.execSQL("DROP TABLE IF EXISTS tempDb.rides")
                        database.execSQL("DROP TABLE IF EXISTS tempDb.ride_details")
                    } catch (t: Throwable) {
                        // Dropping first discards any rows copied before the failure. Both tables
                        // are then recreated empty, with the same layout as the try path.
                        t.printStackTrace()
                        database.execSQL("DROP TABLE IF EXISTS trips")
                        database.execSQL("DROP TABLE IF EXISTS trip_details")
                        database.execSQL("CREATE TABLE IF NOT EXISTS trips ('id' TEXT NOT NULL, 'baseId' INTEGER NOT NULL, 'isActive' INTEGER NOT NULL, 'createTimestamp' TEXT, 'trip_json' TEXT, PRIMARY KEY ('id', 'baseId'))")
                        database.execSQL("CREATE TABLE IF NOT EXISTS trip_details ('orderId' TEXT NOT NULL, 'trip_details_json' TEXT, PRIMARY KEY ('orderId'))")
                    }
                }
            }
        }

        /**
         * This getter and the ones below return the same instance on every call, unlike the two
         * create functions above.
         */
        fun getMigration1To2(): Migration {
            return migration1To2
        }

        fun getMigration2To3(): Migration {
            return migration2To3
        }

        fun getMigration3To4(): Migration {
            return migration3To4
        }

        fun getMigration5To6(): Migration {
            return migration5To6
        }

        fun getMigration6To7(): Migration {
            return migration6To7
        }

        fun getMigration8To9(): Migration {
            return migration8To9
        }

        fun getMigration9To10(): Migration {
            return migration9To10
        }

        fun getMigration10To11(): Migration {
            return migration10To11
        }

        fun getMigration11To12(): Migration {
            return migration11To12
        }

        fun getMigration12To13(): Migration {
            return migration12To13
        }

        fun getMigration13To14(): Migration {
            return migration13To14
        }

        fun getMigration14To15(): Migration {
            return migration14To15
        }

        fun getMigration15To16(): Migration {
            return migration15To16
        }

    }
}
