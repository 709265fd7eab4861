package com.eltenix.analytics.internal.domain.events.reports

/** One package of a report's events, with the app and SDK that sent them. */
internal class ReportPackage(
    _language: String,
    _appVersion: String?,
    _appBuildVersion: String?,
    _sdkVersion: String,
    _sdkCodeVersion: Long,
    _bundle: String?,
    _engine: String,
    _installationSource: String,
    _events: List<String>?
) {
    val language = _language
    val appVersion = _appVersion
    val appBuildVersion = _appBuildVersion
    val sdkVersion = _sdkVersion
    val sdkCodeVersion = _sdkCodeVersion
    val bundle = _bundle
    val engine = _engine
    val installationSource = _installationSource
    val events = _events
}
