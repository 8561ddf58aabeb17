/*
 * Defines the schema steps Room applies, in order, to bring a stored database from version 17 up
 * to 24, one version per object. Each migrate runs raw SQL that must leave the tables matching the
 * entity classes exactly, or Room rejects the database when it opens.
 */
package com.dalverex.ivtoxy.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Creates invoice_records for databases older than 18. IF NOT EXISTS makes the statement a no-op
 * when the table is already there.
 */
val MIGRATION_17_18 = object : Migration(17, 18) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `invoice_records` (" +
            "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "`patientId` INTEGER NOT NULL, " +
            "`patientName` TEXT NOT NULL, " +
            "`patientUniqueId` TEXT NOT NULL, " +
            "`packageName` TEXT NOT NULL, " +
            "`totalAmount` REAL NOT NULL, " +
            "`discountAmount` REAL NOT NULL, " +
            "`receivedAmount` REAL NOT NULL, " +
            "`balanceDue` REAL NOT NULL, " +
            "`date` TEXT NOT NULL, " +
            "`invoiceFilePath` TEXT NOT NULL, " +
            "`timestamp` INTEGER NOT NULL)"
        )
    }
}

val MIGRATION_18_19 = object : Migration(18, 19) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // A NOT NULL column needs a DEFAULT to fill existing rows, so every old package gets a
        // discount of 0.0.
        db.execSQL("ALTER TABLE `therapy_packages` ADD COLUMN `discountAmount` REAL NOT NULL DEFAULT 0.0")
    }
}

val MIGRATION_19_20 = object : Migration(19, 20) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // The default of 1 marks every existing patient as active, so they remain in the isActive
        // = 1 lists.
        db.execSQL("ALTER TABLE `patient_profiles` ADD COLUMN `isActive` INTEGER NOT NULL DEFAULT 1")
    }
}

val MIGRATION_20_21 = object : Migration(20, 21) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `patient_profiles` ADD COLUMN `recommendedDays` INTEGER NOT NULL DEFAULT 0")
    }
}

val MIGRATION_21_22 = object : Migration(21, 22) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `invoice_records` ADD COLUMN `advanceAdjusted` REAL NOT NULL DEFAULT 0.0")
    }
}

val MIGRATION_22_23 = object : Migration(22, 23) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Uses two separate statements because SQLite's ALTER TABLE adds one column at a time.
        // Existing logs get 0.0 for both height and weight.
        db.execSQL("ALTER TABLE `therapy_session_logs` ADD COLUMN `heightCm` REAL NOT NULL DEFAULT 0.0")
        db.execSQL("ALTER TABLE `therapy_session_logs` ADD COLUMN `weightKg` REAL NOT NULL DEFAULT 0.0")
    }
}

val MIGRATION_23_24 = object : Migration(23, 24) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `patient_profiles` ADD COLUMN `notes` TEXT NOT NULL DEFAULT ''")
    }
}
