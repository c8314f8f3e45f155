/*
 * Takes a string from the script side and, only if it parses as JSON, sends it with message code
 * 103 to MainActivity's handler.
 */
package demo;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class JsListen {
    public static void recMsg(String str){
        try {
            // only forward messages that parse as JSON
            new JSONObject(str);
            Message message=new Message();
            message.obj=str;
            message.what=103;
            ((MainActivity)JSBridge.mMainActivity).getHandler().sendMessage(message);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
