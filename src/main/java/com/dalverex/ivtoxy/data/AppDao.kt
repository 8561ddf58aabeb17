/*
 * Declares the Room queries and writes for every table in the database. Methods that return Flow
 * are observed queries, and they re-emit whenever a table they read changes. Suspend methods run
 * once and return. Patient names are copied into appointments, invoices and financial records, so
 * a rename must also go through the sync methods, and syncFinancialRecordNames must be called
 * before the profile row itself is updated. Patients are usually hidden through isActive rather
 * than deleted. getAllAppointmentsWithPhone uses a LEFT JOIN, so an appointment with no matching
 * patient still appears, with a null patientPhone.
 */
package com.dalverex.ivtoxy.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface AppDao {
    /**
     * Lists only patients whose isActive is 1, highest id first. Rows switched off through
     * updatePatientActiveStatus stay in the table but drop out of this Flow.
     */
    @Query("SELECT * FROM patient_profiles WHERE isActive = 1 ORDER BY id DESC")
    fun getAllProfiles(): Flow<List<PatientProfile>>

    /**
     * A patient counts as completed when totalSessions is positive and the number of that
     * patient's logs with sessionAttended = 1 has reached it. With totalSessions 10, ten attended
     * logs qualify and nine do not. A patient with totalSessions 0 is never returned, and
     * unattended logs are not counted. The Flow re-emits when either table changes.
     */
    @Query("SELECT * FROM patient_profiles WHERE isActive = 1 AND totalSessions > 0 AND totalSessions <= (SELECT COUNT(*) FROM therapy_session_logs WHERE patientId = patient_profiles.id AND sessionAttended = 1)")
    fun getCompletedPatients(): Flow<List<PatientProfile>>

    /**
     * Uses the same filter and order as getAllProfiles, so both Flows emit the same list.
     */
    @Query("SELECT * FROM patient_profiles WHERE isActive = 1 ORDER BY id DESC")
    fun getActivePatients(): Flow<List<PatientProfile>>

    /**
     * Patients by their isActive flag, highest id first; false lists those moved out by
     * "Complete treatment".
     */
    @Query("SELECT * FROM patient_profiles WHERE isActive = :isActive ORDER BY id DESC")
    fun getPatientsByActiveStatus(isActive: Boolean): Flow<List<PatientProfile>>

    /**
     * Soft delete or restore: false hides the patient from the isActive = 1 queries but leaves
     * sessions, attendance and invoices in place. An id with no row changes nothing.
     */
    @Query("UPDATE patient_profiles SET isActive = :isActive WHERE id = :patientId")
    suspend fun updatePatientActiveStatus(patientId: Long, isActive: Boolean)

    /**
     * Removes the row by primary key, and the CASCADE foreign key on attendance_records removes
     * that patient's attendance rows with it.
     */
    @Delete
    suspend fun deleteProfile(profile: PatientProfile)

    // Full row update of an existing patient profile
    @Update
    suspend fun updateProfile(profile: PatientProfile)

    // Updates only uniqueId without touching any other fields
    @Query("UPDATE patient_profiles SET uniqueId = :uniqueId WHERE id = :id")
    suspend fun updateUniqueId(id: Long, uniqueId: String)

    /**
     * Emits null while the table is empty. With several rows it returns whichever row SQLite reads
     * first, since the query has no WHERE or ORDER BY.
     */
    @Query("SELECT * FROM patient_profiles LIMIT 1")
    fun getProfile(): Flow<PatientProfile?>

    // Returns the new row id of the saved profile
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveProfile(profile: PatientProfile): Long

    // --- Therapy Packages ---

    @Query("SELECT * FROM therapy_packages ORDER BY id DESC")
    fun getAllPackages(): Flow<List<TherapyPackage>>

    /**
     * With REPLACE, a package whose id already exists overwrites that row; any other id inserts a
     * new row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun savePackage(pkg: TherapyPackage)

    /**
     * Matches on primary key only, so the other field values in pkg play no part.
     */
    @Delete
    suspend fun deletePackage(pkg: TherapyPackage)

    // --- Therapy Session Logs ---

    @Query("SELECT * FROM therapy_session_logs WHERE patientId = :patientId ORDER BY id ASC")
    fun getHistoryForPatient(patientId: Long): Flow<List<TherapySessionLog>>

    /**
     * Matches the row by primary key and changes nothing if no such row exists, whereas
     * saveSessionLog inserts in that case.
     */
    @Update
    suspend fun updateSessionLog(log: TherapySessionLog)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveSessionLog(log: TherapySessionLog)

    // --- Appointments ---

    @Query("SELECT appointments.*, patient_profiles.phone AS patientPhone FROM appointments LEFT JOIN patient_profiles ON appointments.patientId = patient_profiles.id ORDER BY appointments.date DESC, appointments.time DESC")
    fun getAllAppointmentsWithPhone(): Flow<List<AppointmentWithPhone>>

    /**
     * Exact string match on date, so the caller must pass the same format that was stored. Times
     * are sorted ascending as text.
     */
    @Query("SELECT * FROM appointments WHERE date = :date ORDER BY time ASC")
    fun getAppointmentsForDate(date: String): Flow<List<Appointment>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveAppointment(appointment: Appointment)

    @Update
    suspend fun updateAppointment(appointment: Appointment)

    @Delete
    suspend fun deleteAppointment(appointment: Appointment)

    /**
     * Deletes by id alone, so it accepts the id of an AppointmentWithPhone, which is not an entity
     * and cannot be passed to deleteAppointment.
     */
    @Query("DELETE FROM appointments WHERE id = :id")
    suspend fun deleteAppointmentById(id: Long)

    // --- Clinic profile ---

    @Query("SELECT * FROM clinic_profile WHERE id = 0")
    fun getClinicProfile(): Flow<ClinicProfile?>

    /**
     * Clinic data is a single row with id 0. getClinicProfile reads only that id, so a profile
     * saved with any other id is never read back.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveClinicProfile(profile: ClinicProfile)

    // --- Attendance records ---

    /**
     * Returns a Flow of all attendance records for a specific patient in a particular month.
     * The Flow re-emits whenever a record is inserted or updated.
     */
    @Query("SELECT * FROM attendance_records WHERE patientId = :patientId AND date LIKE :monthPattern ORDER BY date ASC")
    fun getAttendanceForMonth(patientId: Long, monthPattern: String): Flow<List<AttendanceRecord>>

    /** Returns ALL attendance records for a patient across all months. */
    @Query("SELECT * FROM attendance_records WHERE patientId = :patientId ORDER BY date ASC")
    fun getAttendanceForPatient(patientId: Long): Flow<List<AttendanceRecord>>

    /** Inserts or replaces an attendance record. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveAttendance(record: AttendanceRecord)

    // ── Attendance helpers ─────────────────────────

    /** Count of PRESENT records for a patient. */
    @Query("SELECT COUNT(*) FROM attendance_records WHERE patientId = :patientId AND status = 'PRESENT'")
    suspend fun getPresentCount(patientId: Long): Int

    /** Count of ABSENT records for a patient. */
    @Query("SELECT COUNT(*) FROM attendance_records WHERE patientId = :patientId AND status = 'ABSENT'")
    suspend fun getAbsentCount(patientId: Long): Int

    /**
     * Removes every row for that patient and date string, whatever its status.
     */
    @Query("DELETE FROM attendance_records WHERE patientId = :patientId AND date = :date")
    suspend fun deleteAttendance(patientId: Long, date: String)

    // ── Monthly Reports ───────────────────────────────────────────────────────

    @Query("SELECT * FROM monthly_reports ORDER BY timestamp DESC")
    fun getAllMonthlyReports(): Flow<List<MonthlyReport>>

    /**
     * Returns null when no report has that monthYear; if several do, LIMIT 1 returns only one.
     */
    @Query("SELECT * FROM monthly_reports WHERE monthYear = :month LIMIT 1")
    suspend fun getReportForMonth(month: String): MonthlyReport?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveMonthlyReport(report: MonthlyReport)

    /**
     * Removes every report with that monthYear.
     */
    @Query("DELETE FROM monthly_reports WHERE monthYear = :month")
    suspend fun deleteReportForMonth(month: String)

    // ── Recovery Logs ────────────────────────────────────────────────────────

    @Query("SELECT * FROM recovery_logs ORDER BY date DESC")
    fun getAllRecoveryLogs(): Flow<List<DailyRecoveryLog>>

    /**
     * Returns null when no log exists for that exact date string.
     */
    @Query("SELECT * FROM recovery_logs WHERE date = :date LIMIT 1")
    suspend fun getRecoveryLogByDate(date: String): DailyRecoveryLog?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveRecoveryLog(log: DailyRecoveryLog)

    // ── Billing records ──────────────────────────────────────────────────────

    /** All billing records, newest first. */
    @Query("SELECT * FROM billing_records ORDER BY isoDate DESC")
    fun getAllBillingRecords(): Flow<List<BillingRecord>>

    // ── Mark session completed ───────────────────────────────────────────────

    /** Mark a specific appointment as Completed. */
    @Query("UPDATE appointments SET status = 'Completed' WHERE id = :appointmentId")
    suspend fun markAppointmentCompleted(appointmentId: Int)

    // ── Billing Dashboard ────────────────────────────────────────────────────

    /** Total amount received on a specific date. Returns 0.0 if no records. */
    @Query("SELECT COALESCE(SUM(amountReceived), 0.0) FROM billing_records WHERE date = :date")
    suspend fun getTodayReceived(date: String): Double

    /**
     * Flow form of getTodayReceived. COALESCE turns the NULL sum of an empty match into 0.0, so a
     * non-null Double is always emitted, and it re-emits on every billing_records change.
     */
    @Query("SELECT COALESCE(SUM(amountReceived), 0.0) FROM billing_records WHERE date = :date")
    fun getTodayReceivedFlow(date: String): Flow<Double>

    /** Total received for all dates matching the given LIKE pattern. */
    @Query("SELECT COALESCE(SUM(amountReceived), 0.0) FROM billing_records WHERE date LIKE :pattern")
    suspend fun getMonthlyReceived(pattern: String): Double

    /**
     * Flow form of getMonthlyReceived. The pattern must carry its own % wildcard, because without
     * one LIKE matches only an exact date string.
     */
    @Query("SELECT COALESCE(SUM(amountReceived), 0.0) FROM billing_records WHERE date LIKE :pattern")
    fun getMonthlyReceivedFlow(pattern: String): Flow<Double>


    /**
     * Compares the billing row's own id with the given value and returns null when nothing
     * matches.
     */
    @Query("SELECT * FROM billing_records WHERE id = :appointmentId LIMIT 1")
    suspend fun getBillingForAppointment(appointmentId: Int): BillingRecord?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveBillingRecord(record: BillingRecord)

    /**
     * Rewrites the copied patientName on every appointment linked to this patientId; appointments
     * with other ids are untouched.
     */
    @Query("UPDATE appointments SET patientName = :newName WHERE patientId = :patientId")
    suspend fun syncAppointmentNames(patientId: Long, newName: String)

    /** Updates only the status of a billing row without touching any other fields. */
    @Query("UPDATE billing_records SET status = :status WHERE id = :id")
    suspend fun updateBillingStatus(id: Int, status: String)

    /**
     * Finds financial rows by the name currently stored in patient_profiles, so it must run before
     * the profile is saved with newName. Once the profile holds newName, the subquery returns it
     * and no old name is replaced. Every financial row carrying the old name changes, whichever
     * patient it came from.
     */
    @Query("UPDATE financial_records SET patientName = :newName WHERE patientName = (SELECT name FROM patient_profiles WHERE id = :patientId)")
    suspend fun syncFinancialRecordNames(patientId: Long, newName: String)

    // ── Financial records ────────────────────────────────────────────────────

    @Insert
    suspend fun saveFinancialRecord(record: FinancialRecord)

    /**
     * Removes all financial rows tied to one invoice id and leaves the invoice row itself for
     * deleteInvoiceRecord.
     */
    @Query("DELETE FROM financial_records WHERE invoiceId = :invoiceId")
    suspend fun deleteFinancialRecordsForInvoice(invoiceId: Int)

    /**
     * Performs the same rename as syncAppointmentNames, applied to invoice_records keyed by
     * patientId.
     */
    @Query("UPDATE invoice_records SET patientName = :newName WHERE patientId = :patientId")
    suspend fun syncInvoiceNames(patientId: Long, newName: String)

    // ── Invoice Records ──────────────────────────────────────────────────────────

    /** All invoice records, newest first. */
    @Query("SELECT * FROM invoice_records ORDER BY timestamp DESC")
    fun getAllInvoices(): Flow<List<InvoiceRecord>>

    /** Invoices for a specific patient, newest first. */
    @Query("SELECT * FROM invoice_records WHERE patientId = :patientId ORDER BY timestamp DESC")
    fun getInvoicesForPatient(patientId: Long): Flow<List<InvoiceRecord>>

    /** Returns the generated invoice PK. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveInvoiceRecord(record: InvoiceRecord): Long

    /**
     * Deletes by id and returns nothing, so a missing id goes unnoticed.
     */
    @Query("DELETE FROM invoice_records WHERE id = :id")
    suspend fun deleteInvoiceRecord(id: Long)

    // ── Monthly Invoice Summary ───────────────────────────────────────────────

    /**
     * Counts invoices whose date matches the given month pattern.
     * @param pattern LIKE pattern for the month's dates
     */
    @Query("SELECT COUNT(*) FROM invoice_records WHERE date LIKE :pattern")
    suspend fun getInvoiceCountForMonth(pattern: String): Int

    /** Sum of all invoice totalAmount values for the given month. */
    @Query("SELECT COALESCE(SUM(totalAmount), 0) FROM invoice_records WHERE date LIKE :pattern")
    suspend fun getInvoicedForMonth(pattern: String): Double

    /** Sum of all invoice receivedAmount values for the given month. */
    @Query("SELECT COALESCE(SUM(receivedAmount), 0) FROM invoice_records WHERE date LIKE :pattern")
    suspend fun getReceivedForMonth(pattern: String): Double

    /** Latest invoice ID for the given month — used to derive next sequence. */
    @Query("SELECT id FROM invoice_records WHERE date LIKE :pattern ORDER BY id DESC LIMIT 1")
    suspend fun getLatestIdForMonth(pattern: String): Long?
}
