/*
 * Runs one of several checks through a single function-reference class, with kind choosing the
 * branch. Most kinds cast the argument to Context and return a Boolean, either from a
 * PermissionChecks receiver or from a direct permission or system-service query. Kind 0 instead
 * takes a nullable Boolean, drives an IssueFragment receiver and returns Unit. The receiver must
 * match the branch, since each branch casts it.
 */
package issue

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.location.LocationManager
import androidx.core.content.ContextCompat
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * kind is fixed at construction, and the other parameters go to FunctionReferenceImpl unchanged;
 * of those, invoke reads back only receiver.
 */
class PermissionCheckFunction(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val kind: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function1<Any?, Any?> {

    override fun invoke(p: Any?): Any? {
        // Kinds 1, 2 and 11 share the isAccessGranted call, 8 and 9 share hasLocationAccess, and
        // 12, 16 and any unlisted kind share isSettingEnabled.
        return when (kind) {
            11 -> {
                val ctx = p as Context
                return (receiver as PermissionChecks).isAccessGranted(ctx)
            }

            8 -> {
                val ctx = p as Context
                return (receiver as PermissionChecks).hasLocationAccess(ctx)
            }

            7 -> {
                val ctx = p as Context
                // This passes if either the receiver's location check passes or coarse location
                // alone is granted; checkSelfPermission returns 0 for a granted permission.
                return (receiver as PermissionChecks).hasLocationAccess(ctx) || ContextCompat.checkSelfPermission(
                    ctx,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == 0
            }

            3 -> {
                val ctx = p as Context
                // All three location permissions must be granted, so a single denial, such as
                // background location, makes the result false.
                return listOf(
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ).all { ContextCompat.checkSelfPermission(ctx, it) == 0 }
            }

            1 -> {
                val ctx = p as Context
                return (receiver as PermissionChecks).isAccessGranted(ctx)
            }

            9 -> {
                val ctx = p as Context
                return (receiver as PermissionChecks).hasLocationAccess(ctx)
            }

            6 -> {
                val ctx = p as Context
                // Any Exception from the alarm service lookup or the call counts as allowed and
                // returns true.
                return try {
                    (ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager).canScheduleExactAlarms()
                } catch (e: Exception) {
                    true
                }
            }

            4 -> {
                val ctx = p as Context
                return (receiver as PermissionChecks).isFeatureEnabled(ctx)
            }

            2 -> {
                val ctx = p as Context
                return (receiver as PermissionChecks).isAccessGranted(ctx)
            }

            12 -> {
                val ctx = p as Context
                return (receiver as PermissionChecks).isSettingEnabled(ctx)
            }

            5 -> {
                val ctx = p as Context
                return listOf(Manifest.permission.BLUETOOTH_SCAN).all {
                    ContextCompat.checkSelfPermission(
                        ctx,
                        it
                    ) == 0
                }
            }

            13 -> {
                val ctx = p as Context
                // Reads whether the GPS provider is switched on, not a permission.
                return (ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(
                    LocationManager.GPS_PROVIDER
                )
            }

            // Ignores its argument and reads shared DeviceConfig state instead.
            14 -> return DeviceConfig.status == 2

            15 -> {
                val ctx = p as Context
                return ContextCompat.checkSelfPermission(
                    ctx,
                    Manifest.permission.ACTIVITY_RECOGNITION
                ) == 0
            }
            0 -> {
                val enabled = p as Boolean?
                val fragment = receiver as IssueFragment
                try {
                    // The fragment is flagged as requesting and its observers are notified before
                    // either action, so the change shows even if the action then fails.
                    fragment.isRequesting = true
                    fragment.observableState().isChanged = true
                    fragment.observableState().notifyChange()
                    // Null counts as false. The settings intent then starts with request code 1,
                    // and nothing happens when there is no intent or no activity.
                    if (enabled == true) {
                        fragment.handleAccepted()
                    } else {
                        val intent = fragment.issue.settingsIntent
                        if (intent != null) {
                            fragment.activity?.startActivityForResult(intent, 1)
                        }
                    }
                } catch (e: Exception) {
                    // Failures are printed, not rethrown.
                    e.printStackTrace()
                }
                Unit
            }
            16 -> {
                val ctx = p as Context
                return (receiver as PermissionChecks).isSettingEnabled(ctx)
            }

            10 -> {
                val ctx = p as Context
                return ContextCompat.checkSelfPermission(
                    ctx,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == 0
            }
            else -> {
                val ctx = p as Context
                return (receiver as PermissionChecks).isSettingEnabled(ctx)
            }
        }
    }
}
