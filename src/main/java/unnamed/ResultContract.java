package unnamed;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * The launcher's result contracts, told apart by their tag.
 * 3: the role request for the assistant role; the result is whether it was granted.
 * 4: the voice input settings, where the default assistant is picked; the result is the code.
 * 1: the intent given as input, or else the folder picker; the result is the uri that came back,
 * or null.
 */
public final class ResultContract extends ActivityResultContract<Object, Object> {

    public final byte tag;

    public ResultContract(byte tag) {
        this.tag = tag;
    }

    @Override
    public Intent createIntent(Context context, Object input) {
        switch (tag) {
            case 3:
                return context.getSystemService(RoleManager.class).createRequestRoleIntent(RoleManager.ROLE_ASSISTANT);
            case 4:
                return new Intent(Settings.ACTION_VOICE_INPUT_SETTINGS);
            default:
                if (input instanceof Intent) {
                    return (Intent) input;
                }
                return new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        }
    }

    @Override
    public Object parseResult(int resultCode, Intent intent) {
        switch (tag) {
            case 3:
                return resultCode == Activity.RESULT_OK;
            case 4:
                return resultCode;
            default:
                return resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
        }
    }
}
