package com.selvalor.vpdp;

import static com.selvalor.vpdp.StandInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvalor.vpdp.linphone.LinphoneManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The keypad tab from the start of a registered app against the server and SIP stand-ins:
 * a typed number is dialed through the server's voice path and the SIP core, and the caption
 * screen opens for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class KeypadCallTest {

    @Before
    public void registered() {
        StandInApp.registered();
    }

    @Test
    public void aTypedNumberIsDialedAndTheCaptionScreenOpens() throws Exception {
        MainActivity ma = StandInApp.startOnKeypad();
        Fragment keypad = StandInApp.shown(ma.getString(R.string.title_keypad));
        for (int id : new int[] {R.id.ib_num_2, R.id.ib_num_1, R.id.ib_num_2, R.id.ib_num_5, R.id.ib_num_5,
                R.id.ib_num_5, R.id.ib_num_0, R.id.ib_num_1, R.id.ib_num_4, R.id.ib_num_7}) {
            keypad.getView().findViewById(id).performClick();
        }
        TextView number = keypad.getView().findViewById(R.id.textview_phone_number);
        assertEquals(Lf_PhoneFormat.number("2125550147"), number.getText().toString());

        keypad.getView().findViewById(R.id.ib_call).performClick();
        assertTrue("voice path asked", waitFor(() -> StandInApp.server.requests.contains(MsgID.MIPX_MSG_SELECT_VOICE_PATH_V2), 5000));
        assertTrue("call placed", waitFor(() -> LinphoneManager.getLc().getCurrentCall() != null, 5000));
        assertTrue(LinphoneManager.getLc().getCurrentCall().getRemoteAddress().toString().contains("2125550147"));
        assertTrue("caption screen", waitFor(() -> StandInApp.shown(ma.getString(R.string.title_live_caption_view)) != null, 10000));
    }
}
