package unnamed;

import android.app.role.RoleManager;
import android.content.Context;

/**
 * Checks on the assistant role.
 */
public final class RoleChecks {

    private RoleChecks() {
    }

    /**
     * REQUESTABLE when the platform offers the assistant role on this device and an activity
     * answers its role request; otherwise the role can only be given in the settings.
     */
    public static RoleStatus requestability(Context context) {
        RoleManager roleManager = context.getSystemService(RoleManager.class);
        if (!roleManager.isRoleAvailable(RoleManager.ROLE_ASSISTANT)) {
            return RoleStatus.UNREQUESTABLE;
        }
        return context.getPackageManager().resolveActivity(roleManager.createRequestRoleIntent(RoleManager.ROLE_ASSISTANT), 0) != null
                ? RoleStatus.REQUESTABLE : RoleStatus.UNREQUESTABLE;
    }
}
