/*
 * Each constant keeps a string in eventType; USER_OFF_ROUTE has "userOffRoute".
 */
package app.navigation.plugin.models

enum class AnalyticsEvent(val eventType: String) {
    MILESTONE_EVENT("milestoneEvent"),
    USER_OFF_ROUTE("userOffRoute")
}
