/*
 * Defines twelve option constants; their order sets each one's ordinal.
 */
package obvavik.mbinfoways.com.obvavik.Activity

enum class OPSOption {
    EMPLOYEEHANDBOOK, KET, DEPLOYMENT, SELFIATTENDACE, APPLYLEAVE, SOP, INCIDENTREPORT,
    OCCURRENCEBOOK, PATROL, PAYSLIP, VMS, SecurityCheck
}
