/*
 * Runs the datalogger Wi-Fi tool end to end against a local Datalogger started for each test.
 * Before each test the static protocol state is reset, the Datalogger is started, and
 * ModbusTCPService is created and bound by its component. The Wi-Fi scan is also set to a home
 * router and the datalogger's hotspot. Most tests begin with connected(), which picks the hotspot
 * in the list, reports the join through joinHotspot, and waits until the Datalogger is connected
 * and the PV5K.json protocol is loaded. Each such test then drives one screen and checks both what
 * it shows and what the Datalogger recorded in its registers, params or systemCommands. The router
 * input checks, the help page and the codec round trip run without a connection.
 */
package com.calmeto.wificonfig.Link.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import calmeto.com.smartmeret.CloudTestBase;

import com.calmeto.wificonfig.Link.bean.CollectorMsg;
import com.calmeto.wificonfig.Link.service.ModbusTCPService;
import com.calmeto.wificonfig.Link.util.ProtocolUtils;
import com.calmeto.wificonfig.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.Datalogger;

/**
 * The datalogger Wi-Fi set-up against the stand-in datalogger: the phone joins its hotspot (the
 * run gives Robolectric's Wi-Fi the address 127.0.0.1 and that DHCP server), the app's link
 * service reaches it over UDP and TCP on the loopback.
 */
public class LinkSetupTest extends CloudTestBase {
    /**
     * The hotspot name that the scan reports and that the tool's list must show.
     */
    private static final String DATALOGGER_AP = "DL-20240001234A";

    /**
     * Created in startDatalogger and released in stopDatalogger, so each test gets its own.
     */
    private Datalogger datalogger;
    private ServiceController<ModbusTCPService> service;
    private WifiManager wifi;

    @Before
    public void startDatalogger() {
        // ProtocolUtils keeps these in static fields, which outlive a test in the same JVM.
        // connected() waits for protocolName to become PV5K.json, so a value left by an earlier
        // test would let that wait pass before this run's protocol is loaded.
        ProtocolUtils.protocolName = null;
        ProtocolUtils.isLoadProtocolSucc = false;
        // A fresh Datalogger for each test, so its registers, params and systemCommands start from
        // their defaults.
        datalogger = Datalogger.start();
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(ModbusTCPService.class).create();
        // Robolectric binds no real service by itself. This hands the binder of the service
        // created above to any bindService for ModbusTCPService, so the app talks to that
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ModbusTCPService.class), service.get().onBind(null));
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Two networks: the home router and the datalogger hotspot, which has the stronger signal
        // (-40 against -50). The Wi-Fi list in connected() and the router popup both expect
        // exactly these two.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeRouter", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
                ShadowScanResult.newInstance(DATALOGGER_AP, "00:11:22:33:44:66", "[WPA2-PSK-CCMP][ESS]", -40, 2412)));
    }

    @After
    public void stopDatalogger() {
        // Service first, then the Datalogger: the reverse of the order in setup.
        service.destroy();
        datalogger.stop();
    }

    /** Joining the datalogger's hotspot, as Android reports it: address and DHCP server 127.0.0.1. */
    private void joinHotspot(String ssid) throws Exception {
        // The connection info Android reports once the phone has joined: the hotspot SSID, the
        // loopback address and network id 1.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(info).setNetworkId(1);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo holds IPv4 addresses as ints with the first octet in the lowest byte, so
        // 0x0100007F is 127.0.0.1. The phone's address and the DHCP server both point at the
        // loopback, where the Datalogger is reached.
        dhcp.ipAddress = 0x0100007F;
        dhcp.serverAddress = 0x0100007F;
        shadowOf(wifi).setDhcpInfo(dhcp);
        // The app learns of the join from this broadcast, which carries a connected Wi-Fi
        // NetworkInfo. It is sent after the info above is in place, so anything reading
        // WifiManager on receipt already sees the hotspot.
        Intent changed = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        changed.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(changed);
    }

    /** Opens the tool, picks the datalogger's hotspot and waits until its protocol is known. */
    public LinkMainActivity connected() throws Exception {
        // The tool is started fresh, and its Wi-Fi list fills from the scan results set in
        // startDatalogger.
        LinkMainActivity main = Robolectric.buildActivity(LinkMainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.lv_wifi_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The list order is not assumed: row 0 is used if it names the hotspot, otherwise row 1.
        int ap = list.getAdapter().getItem(0).toString().contains(DATALOGGER_AP) ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(ap, null, list), ap, ap);
        // Choosing the row must enable a network in WifiManager. The join itself is then reported
        // by hand through joinHotspot.
        assertTrue(shadowOf(wifi).isNetworkEnabled(shadowOf(wifi).getLastEnabledNetwork().first));
        joinHotspot(DATALOGGER_AP);
        // Two waits, in order: first the Datalogger sees the app connect, then the protocol file
        // is chosen. After both, the status text must read connected.
        waitFor(() -> datalogger.isConnected());
        waitFor(() -> "PV5K.json".equals(ProtocolUtils.protocolName));
        assertEquals(main.getString(R.string.link_connect_wifi_connect),
                ((TextView) main.findViewById(R.id.tv_wifi_link_status)).getText().toString());
        return main;
    }

    /**
     * Simulates a tap as a down event and an up event 50 ms apart at the centre of the child at
     * that position. For a row spanning 0 to 120 px, y is 60. position counts laid-out children,
     * so that row must be within the 800 px layout.
     */
    private static void tap(RecyclerView view, int position) {
        layout(view);
        View row = view.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Measures and lays out the view at exactly 480 by 800 px. A RecyclerView only has child rows
     * after a layout pass, so tap and values call this first.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** The value column of the rows of a Link list. */
    private static String values(RecyclerView view) {
        layout(view);
        // Each row's value is followed by a bar, so five rows give five bars, including one at the
        // end.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < view.getChildCount(); i++) {
            text.append(((TextView) view.getChildAt(i).findViewById(R.id.device_info_list_item_value)).getText()).append('|');
        }
        return text.toString();
    }

    /** Opens the first protocol group of the tab's inverter side and returns the screen it starts. */
    private static Intent openGroup(LinkMainActivity main, View tab) {
        // layout_collector2 picks the inverter side, and its parameter list must hold exactly one
        // group.
        tab.findViewById(R.id.layout_collector2).performClick();
        settle();
        ListView groups = tab.findViewById(R.id.lv_param_list);
        assertEquals(1, groups.getAdapter().getCount());
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        // The group's screen is not launched here; the caller gets its intent, either to check it
        // or to build the screen from it.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void connectsToTheDataloggerAndReadsItsParameters() throws Exception {
        // radio2 selects the tab with the datalogger's own information, which is found through its
        // fragment class name used as the tag.
        LinkMainActivity main = connected();
        ((RadioButton) main.findViewById(R.id.radio2)).performClick();
        settle();
        View tab = main.getSupportFragmentManager().findFragmentByTag(LinkDeviceMsgFragment.class.getName()).getView();
        ListView rows = tab.findViewById(R.id.collector_msg_listview);
        // Row 1 is polled because the values arrive after the read. Once it has arrived, row 0,
        // row 2 and the link text in row 7 are checked.
        waitFor(() -> "DL20240001234A".equals(((CollectorMsg) rows.getAdapter().getItem(1)).getVal()));
        assertEquals("WiFi-RTU", ((CollectorMsg) rows.getAdapter().getItem(0)).getVal());
        assertEquals("2.1.4.0", ((CollectorMsg) rows.getAdapter().getItem(2)).getVal());
        assertEquals(main.getString(R.string.link_collect2router), ((CollectorMsg) rows.getAdapter().getItem(7)).getVal());

        Intent group = openGroup(main, tab);
        assertEquals(LinkParamMsgActivity.class.getName(), group.getComponent().getClassName());
        // The group's title and its single parameter travel as extras to LinkParamMsgActivity.
        assertEquals("Running data", group.getStringExtra("link_title"));
        assertEquals(1, group.getExtras().getParcelableArrayList("param").size());
    }

    @Test
    public void readsTheInverterThroughTheDatalogger() throws Exception {
        LinkMainActivity main = connected();
        ((RadioButton) main.findViewById(R.id.radio2)).performClick();
        settle();
        View tab = main.getSupportFragmentManager().findFragmentByTag(LinkDeviceMsgFragment.class.getName()).getView();
        // The parameter screen is built from the group intent and reads live inverter values
        // through the Datalogger.
        LinkParamMsgActivity params = Robolectric.buildActivity(LinkParamMsgActivity.class, openGroup(main, tab)).setup().get();
        RecyclerView list = params.findViewById(R.id.link_recyclerView);
        // The test waits for the first value, then compares the whole column, each value with its
        // unit.
        waitFor(() -> values(list).startsWith("230.5V|"));
        assertEquals("230.5V|50.00Hz|3000W|41.2°C|Running|", values(list));
    }

    @Test
    public void writesAnInverterSettingAndReadsItBack() throws Exception {
        // radio3 selects the settings tab, whose group opens LinkDeviceSettingActivity instead of
        // the parameter screen.
        LinkMainActivity main = connected();
        ((RadioButton) main.findViewById(R.id.radio3)).performClick();
        settle();
        View tab = main.getSupportFragmentManager().findFragmentByTag(LinkSettingFragment.class.getName()).getView();
        Intent group = openGroup(main, tab);
        assertEquals(LinkDeviceSettingActivity.class.getName(), group.getComponent().getClassName());
        LinkDeviceSettingActivity settings = Robolectric.buildActivity(LinkDeviceSettingActivity.class, group).setup().get();
        settle();
        // Tapping the first setting opens the input dialog, whose hint shows the value read from
        // the device, 100.0% at first.
        tap(settings.findViewById(R.id.link_recyclerView), 0);
        Dialog input = ShadowDialog.getLatestDialog();
        EditText value = input.findViewById(R.id.fragment_dialog_input_edittext_paramvalue);
        waitFor(() -> "100.0%".equals(String.valueOf(value.getHint())));

        // When 75.3 is entered, register 100 ends up holding 753. The hint then shows 75.3% once
        // the setting has been read back, and the send-success toast appears.
        value.setText("75.3");
        input.findViewById(R.id.fragment_dialog_input_button_ok).performClick();
        waitFor(() -> "75.3%".equals(String.valueOf(value.getHint())));
        assertEquals(753, (int) datalogger.registers.get(100));
        assertEquals(main.getString(R.string.link_local_send_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setsTheRouterAndTheDataloggerReboots() throws Exception {
        LinkMainActivity main = connected();
        // The router button opens the router screen, whose SSID selector shows the scan in a
        // popup.
        main.findViewById(R.id.btn_router_setting).performClick();
        LinkRouterSettingActivity router = follow(main, LinkRouterSettingActivity.class);
        router.findViewById(R.id.iv_ssid_selector).performClick();
        // The popup is found through the application shadow and must be both present and showing.
        waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing();
        });
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView routers = popup.findViewById(R.id.lv_wifi);
        assertEquals(2, routers.getAdapter().getCount());
        // Row 0 is HomeRouter, as the assertion after confirming checks. The SSID field is trimmed
        // before the comparison.
        routers.performItemClick(routers.getAdapter().getView(0, null, routers), 0, 0);
        popup.findViewById(R.id.btn_confirm).performClick();
        assertEquals("HomeRouter", ((EditText) router.findViewById(R.id.et_ssid)).getText().toString().trim());

        ((EditText) router.findViewById(R.id.et_password)).setText("secret123");
        ((EditText) router.findViewById(R.id.et_password_again)).setText("secret123");
        // Saving writes the SSID and password to the Datalogger and sends system command 1. The
        // routerTip dialog fragment then appears and shows the success text.
        router.findViewById(R.id.tv_action).performClick();
        waitFor(() -> router.getSupportFragmentManager().findFragmentByTag("routerTip") != null);
        assertEquals("HomeRouter", datalogger.params.get(Datalogger.PAR_ROUTER_SSID));
        assertEquals("secret123", datalogger.params.get(Datalogger.PAR_ROUTER_PASSWORD));
        assertEquals(Arrays.asList("1"), datalogger.systemCommands);
        Dialog tip = ((DialogFragment) router.getSupportFragmentManager().findFragmentByTag("routerTip")).getDialog();
        assertEquals(router.getString(R.string.link_router_setting_success),
                ((TextView) tip.findViewById(R.id.tv_result_tip)).getText().toString());
        // Once the datalogger is back the screen ends with the success message; the 40 s timeout ends it without one.
        waitFor(router::isFinishing);
        // At the end, a MessageDialogFragment sits in the content container.
        assertTrue(router.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MessageDialogFragment);
    }

    @Test
    public void theRouterTabSavesAValidRouter() throws Exception {
        LinkMainActivity main = connected();
        // The router settings are opened here as a tab of the main screen, selected by its id,
        // rather than as the separate activity.
        main.selectTab(LinkMainActivity.ID_FRAGMENT_ROUNTER_SETTING);
        settle();
        View tab = main.getSupportFragmentManager().findFragmentByTag(LinkRouterSettingFragment.class.getName()).getView();
        ((EditText) tab.findViewById(R.id.et_ssid)).setText("HomeRouter");
        ((EditText) tab.findViewById(R.id.et_password)).setText("secret123");
        ((EditText) tab.findViewById(R.id.et_password_again)).setText("secret123");
        tab.findViewById(R.id.tv_action).performClick();
        // This time the test waits on the Datalogger's params themselves rather than on any
        // dialog.
        waitFor(() -> "HomeRouter".equals(datalogger.params.get(Datalogger.PAR_ROUTER_SSID)));
        waitFor(() -> "secret123".equals(datalogger.params.get(Datalogger.PAR_ROUTER_PASSWORD)));
    }

    @Test
    public void refusesRouterNamesAndPasswordsOfTheWrongLength() {
        // No connected() here, because every case is refused on the screen before anything is
        // sent. The SSID extra is wrapped in quotes, the form Android reports SSIDs in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkRouterSettingActivity.class)
                .putExtra(LinkConnectFragment.EXTRA_SSID, "\"" + DATALOGGER_AP + "\"");
        LinkRouterSettingActivity router = Robolectric.buildActivity(LinkRouterSettingActivity.class, intent).setup().get();
        EditText ssid = router.findViewById(R.id.et_ssid);
        EditText pwd = router.findViewById(R.id.et_password);
        EditText again = router.findViewById(R.id.et_password_again);
        // Each row holds the SSID, password, repeat and expected toast. An empty SSID is too short
        // and 31 characters too long. A 7-character password is too short and 31 too long, while
        // the 9-character one passes. The last row differs only in its repeat.
        String[][] cases = {
                {"", "secret123", "secret123", router.getString(R.string.link_network_ssid_set_tip_length_short_illegal)},
                {"R234567890123456789012345678901", "secret123", "secret123", router.getString(R.string.link_network_ssid_set_tip_length_long_illegal)},
                {"HomeRouter", "secret1", "secret1", router.getString(R.string.link_network_password_set_tip_length_short_illegal)},
                {"HomeRouter", "p234567890123456789012345678901", "p234567890123456789012345678901", router.getString(R.string.link_network_password_set_tip_length_long_illegal)},
                {"HomeRouter", "secret123", "secret124", router.getString(R.string.link_password_tips)},
        };
        for (String[] c : cases) {
            ssid.setText(c[0]);
            pwd.setText(c[1]);
            again.setText(c[2]);
            router.findViewById(R.id.tv_action).performClick();
            settle();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            // The saving progress stays hidden, so no save was started.
            assertEquals(View.GONE, router.findViewById(R.id.ll_saving_progress).getVisibility());
        }
        // The Datalogger's router SSID is still empty after all five attempts.
        assertEquals("", datalogger.params.get(Datalogger.PAR_ROUTER_SSID));
    }

    @Test
    public void diagnosisShowsTheThreeLinks() throws Exception {
        // Router params are set and the server made unreachable before connecting. The diagnosis
        // should then find the first two links up and the third down.
        datalogger.params.put(Datalogger.PAR_ROUTER_SSID, "HomeRouter");
        datalogger.params.put(Datalogger.PAR_ROUTER_PASSWORD, "secret123");
        datalogger.serverReachable = false;
        LinkMainActivity main = connected();
        main.findViewById(R.id.btn_link_diagnose).performClick();
        LinkDiagnosisActivity diagnosis = follow(main, LinkDiagnosisActivity.class);
        // The diagnosis is done once its success toast shows.
        waitFor(() -> diagnosis.getString(R.string.link_collector_result_tip_success_diagnose).equals(ShadowToast.getTextOfLatestToast()));
        // The disconnected icons are hidden for inverter to datalogger and for datalogger to
        // router, but shown for router to server. Advice appears only for the failed link.
        assertEquals(View.INVISIBLE, diagnosis.findViewById(R.id.iv_inverter_collector_status_disconnected).getVisibility());
        assertEquals(View.INVISIBLE, diagnosis.findViewById(R.id.iv_collector_router_status_disconnected).getVisibility());
        assertEquals(View.VISIBLE, diagnosis.findViewById(R.id.iv_router_server_status_disconnected).getVisibility());
        assertEquals(View.GONE, diagnosis.findViewById(R.id.ll_collector_router_connect_advise).getVisibility());
        assertEquals(View.VISIBLE, diagnosis.findViewById(R.id.ll_router_server_connect_advise).getVisibility());
    }

    @Test
    public void systemCommandsReachTheDatalogger() throws Exception {
        LinkMainActivity main = connected();
        ((RadioButton) main.findViewById(R.id.radio3)).performClick();
        settle();
        View tab = main.getSupportFragmentManager().findFragmentByTag(LinkSettingFragment.class.getName()).getView();
        // setting_layout3 asks for confirmation with item 2 of the system_setting array. OK sends
        // command 3, which is answered with the first response text, and the dialog closes.
        tab.findViewById(R.id.setting_layout3).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(main.getResources().getStringArray(R.array.system_setting)[2],
                ((TextView) confirm.findViewById(R.id.tv2)).getText().toString());
        confirm.findViewById(R.id.okbtn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(Arrays.asList("3"), datalogger.systemCommands);
        assertEquals(main.getResources().getStringArray(R.array.system_setting_resp)[0], ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isShowing());
    }

    @Test
    public void helpLeadsToTheWifiSettings() {
        // No datalogger is needed: the help button sits on the connect fragment shown at start.
        LinkMainActivity main = Robolectric.buildActivity(LinkMainActivity.class).setup().get();
        main.getSupportFragmentManager().findFragmentByTag(LinkConnectFragment.class.getName()).getView()
                .findViewById(R.id.iv_help).performClick();
        LinkHelpActivity help = follow(main, LinkHelpActivity.class);
        TextView tip = help.findViewById(R.id.tv_tip_3);
        Spanned text = (Spanned) tip.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first link in tip 3 covers exactly the tip_3_2 text and opens the system Wi-Fi
        // settings.
        assertEquals(help.getString(R.string.link_help_page_tip_3_2),
                text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(tip);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(help).getNextStartedActivity().getAction());
    }

    @Test
    public void codecRoundTrips() {
        // Test.main prints its results, so System.out is swapped for a buffer. It is restored in
        // finally, even if main throws, so later output goes back to the console.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            com.calmeto.wificonfig.Link.modbus.Test.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = printed.toString();
        // The printed text must hold a decoded time line and the block for registers 0 to 2
        // printed twice and identical.
        assertTrue(text, text.contains("time:2015-10-20 08:00:30"));
        assertTrue(text, text.contains("{sreg:0, ereg:2, dat:[0, 4369, 8738]}, {sreg:0, ereg:2, dat:[0, 4369, 8738]}"));
    }
}
