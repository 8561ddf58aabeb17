/*
 * Registers the eleven entity tables at schema version 24 and hands out one shared database
 * instance, built with the migrations starting from version 17. Callers reach every query through
 * appDao on that instance.
 */
package com.dalverex.ivtoxy.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [
        PatientProfile::class,
        ClinicProfile::class,
        TherapyPackage::class,
        TherapySessionLog::class,
        Appointment::class,
        AttendanceRecord::class,
        MonthlyReport::class,
        DailyRecoveryLog::class,
        BillingRecord::class,
        InvoiceRecord::class,
        FinancialRecord::class
    ],
    version = 24,             // v24: Added notes to patient profiles
    exportSchema = false,
    autoMigrations = []
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun appDao(): AppDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // Builds on the application context, so the singleton holds no Activity. When no
                // migration chain covers the stored version, for example a version-16 database,
                // the destructive fallback drops and recreates every table, and all data is lost.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "ivtoxy_database"
                )
                .addMigrations(MIGRATION_17_18)
                .addMigrations(MIGRATION_18_19)
                .addMigrations(MIGRATION_19_20)
                .addMigrations(MIGRATION_20_21)
                .addMigrations(MIGRATION_21_22)
                .addMigrations(MIGRATION_22_23)
                .addMigrations(MIGRATION_23_24)
                .fallbackToDestructiveMigration() // fall back only if no migration path exists
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
