/*
 * A sample game activity that uses the SDK in the order a game needs. It gets the manager in
 * onCreate; then login, and only inside a successful login, sends the role and shows the float
 * ball; it pays, shows news, and on back press asks before recycling and closing. Every listener
 * result goes through report to standard output, which is how ExampleRun's run can be followed.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.midevio.sdk.BaseGameSDKManager;
import com.midevio.sdk.MideVioSDKManager;
import com.midevio.sdk.domain.LoginErrorMsg;
import com.midevio.sdk.domain.LogincallBack;
import com.midevio.sdk.domain.LogoutErrorMsg;
import com.midevio.sdk.domain.LogoutcallBack;
import com.midevio.sdk.domain.OnLoginListener;
import com.midevio.sdk.domain.OnLogoutListener;
import com.midevio.sdk.domain.OnPaymentListener;
import com.midevio.sdk.domain.OnRecycleListener;
import com.midevio.sdk.domain.OnSetRoleListener;
import com.midevio.sdk.domain.OnShowNewsListener;
import com.midevio.sdk.domain.OnSignOutDialogListener;
import com.midevio.sdk.domain.PaymentCallbackInfo;
import com.midevio.sdk.domain.PaymentErrorMsg;
import com.midevio.sdk.ui.SignOutDialog;

import org.json.JSONObject;

/** A game's activity: it starts the SDK and calls its entry points; report() prints each result. */
public class ExampleGameActivity extends Activity {
    /**
     * Set in onCreate; every entry point below relies on it, so none may be called before the
     * activity is created.
     */
    BaseGameSDKManager sdk;

    void report(String step, String result) {
        System.out.println(step + " -> " + result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk = MideVioSDKManager.getInstance(this);
    }

    /** The login button; after a login the game sends its role and shows the ball. */
    public void login() {
        // The role and the ball wait for loginSuccess, because both need a logged-in user.
        sdk.showLogin(this, new OnLoginListener() {
            public void loginSuccess(LogincallBack c) {
                report("showLogin", "loginSuccess " + c.username + " sign " + c.sign);
                // The arguments are role level, role name, server id, role id, server name and
                // extra JSON; here that is level 12, Knight, server s1, role-7, Server 1 and an
                // empty object.
                sdk.setRoleDate(ExampleGameActivity.this, "12", "Knight", "s1", "role-7", "Server 1", new JSONObject(), new OnSetRoleListener() {
                    public void setRoleSuccess() {
                        report("setRoleDate", "setRoleSuccess");
                    }

                    public void setRoleError(String msg) {
                        report("setRoleDate", "setRoleError " + msg);
                    }
                });
                // The ball's listener reports a logout made from the float panel, which can happen
                // long after this login.
                sdk.showFloatView(new OnLogoutListener() {
                    public void logoutSuccess(LogoutcallBack info) {
                        report("float ball", "logoutSuccess " + info.username);
                    }

                    public void logoutError(LogoutErrorMsg e) {
                        report("float ball", "logoutError " + e.msg);
                    }
                });
            }

            public void loginError(LoginErrorMsg e) {
                report("showLogin", "loginError " + e.code + " " + e.msg);
            }
        });
    }

    /** The shop's buy button: 6 (in the currency the player picks) for 60 gems. */
    public void buy() {
        // The amount is passed as text, "6"; the player then picks the currency, so it is not
        // fixed in a currency here.
        sdk.showPay(this, "role-7", "6", "s1", "60 gems", "A bag of 60 gems", "order-42", new OnPaymentListener() {
            public void paymentSuccess(PaymentCallbackInfo info) {
                report("showPay", "paymentSuccess " + info.money + " " + info.msg);
            }

            public void paymentError(PaymentErrorMsg e) {
                report("showPay", "paymentError " + e.code + " " + e.msg);
            }
        });
    }

    public void news() {
        sdk.showNewsEvent(new OnShowNewsListener() {
            public void showNewsStart() {
                report("showNewsEvent", "showNewsStart");
            }

            public void showNewsError(String msg) {
                report("showNewsEvent", "showNewsError " + msg);
            }

            public void showNewsFinished() {
                report("showNewsEvent", "showNewsFinished");
            }
        });
    }

    /** Back pressed in the game: ask, and on exit let the SDK sign out before the game closes. */
    @Override
    public void onBackPressed() {
        sdk.showSignOutDialog(new OnSignOutDialogListener() {
            public void onCloseClick(SignOutDialog d) {
                report("showSignOutDialog", "onCloseClick");
            }

            public void onExitClick(SignOutDialog d) {
                report("showSignOutDialog", "onExitClick");
                // The SDK signs out first, and finish runs only on recycleSuccess; if recycling
                // fails, the game stays open.
                sdk.recycle(new OnRecycleListener() {
                    public void recycleSuccess() {
                        report("recycle", "recycleSuccess");
                        finish();
                    }

                    public void recycleError() {
                        report("recycle", "recycleError");
                    }
                });
            }
        });
    }
}
