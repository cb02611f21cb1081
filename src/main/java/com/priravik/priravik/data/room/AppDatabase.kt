/*
 * Declares the app's Room database: one abstract accessor per DAO or data source, a clearAllTables
 * that deletes the rows of each table named in TABLES, and a create factory that opens a named
 * file or an in-memory database with the migrations registered. Callers build it through create,
 * then reach their tables only through the accessors.
 */
package com.priravik.priravik.data.room

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.db.migrations.DatabaseMigrations
import app.storage.CityItemDao
import app.storage.CountryDao
import app.storage.FavoriteDao
import app.storage.HelloDataSource
import app.storage.IdentityDataSource
import app.storage.NotificationDao
import app.storage.OnboardingDao
import app.storage.PushMessageDao
import app.storage.SettingsDataSource
import app.storage.TripDao

/**
 * The app's Room database (schema version 16); AppDatabase_Impl builds the tables and the DAOs.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun helloDao(): HelloDataSource
    abstract fun settingsDataSource(): SettingsDataSource
    abstract fun countryDao(): CountryDao
    abstract fun pushMessageDao(): PushMessageDao
    abstract fun cityItemDao(): CityItemDao
    abstract fun favoriteDao(): FavoriteDao
    abstract fun tripDao(): TripDao
    abstract fun notificationDao(): NotificationDao
    abstract fun identityDataSource(): IdentityDataSource
    abstract fun onboardingDao(): OnboardingDao

    // Empties every table in one transaction.
    override fun clearAllTables() {
        // The deletes run as raw SQL on the writable database inside runInTransaction, so if one
        // fails the earlier ones roll back; a table missing from TABLES keeps its rows.
        val db = openHelper.writableDatabase
        runInTransaction { TABLES.forEach { db.execSQL("DELETE FROM `$it`") } }
    }

    companion object {
        const val NAME = "priravik_room"

        /**
         * These names must match the schema's tables: an unknown name makes its DELETE throw,
         * which undoes the whole wipe.
         */
        private val TABLES = listOf(
            "settings", "countries", "countries_info", "push_messages", "push_message_details",
            "menu_clicks", "favorites", "trips", "trip_details", "payment_methods", "tariffs",
            "notifications", "hello", "joint_trips", "joint_trip_details", "onboarding",
            "identity_status", "archive_order_date"
        )

        /**
         * The database file with the migrations from every older version; a null name keeps it in
         * memory.
         */
        fun create(context: Context, name: String? = NAME): AppDatabase {
            // A null name gives a database that lasts only while the process holds it; the default
            // NAME stores it as a file.
            val builder = if (name == null) Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java)
            else Room.databaseBuilder(context, AppDatabase::class.java, name)
            // Room applies these steps from the stored version upward; two of them are built with
            // the context.
            return builder.addMigrations(
                DatabaseMigrations.getMigration1To2(), DatabaseMigrations.getMigration2To3(),
                DatabaseMigrations.getMigration3To4(), DatabaseMigrations.createTripsMigration(context),
                DatabaseMigrations.getMigration5To6(), DatabaseMigrations.getMigration6To7(),
                DatabaseMigrations.createHelloMigration(context), DatabaseMigrations.getMigration8To9(),
                DatabaseMigrations.getMigration9To10(), DatabaseMigrations.getMigration10To11(),
                DatabaseMigrations.getMigration11To12(), DatabaseMigrations.getMigration12To13(),
                DatabaseMigrations.getMigration13To14(), DatabaseMigrations.getMigration14To15(),
                DatabaseMigrations.getMigration15To16()
            ).build()
        }
    }
}
