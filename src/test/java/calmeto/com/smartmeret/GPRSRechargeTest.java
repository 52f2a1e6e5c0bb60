/*
 * Covers the GPRS data-card recharge flow. It lists the account's GPRS dataloggers in pages, puts
 * a logger in the cart, picks a tariff package, confirms the order and finds it unpaid in the
 * recharge history; it also checks the text the WeChat pay result screen shows for a result code.
 * addGprsLoggers edits the shared cloud state before the screen opens. openRecharge signs in and
 * stores the screen's list in the list field, and row and tapRecharge rely on that field being set
 * first. Pay results are simulated by building the intent WXPayEntryActivity receives.
 */
package calmeto.com.smartmeret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import calmeto.com.smartmeret.bean.GPRSTariffPackageBean;
import calmeto.com.smartmeret.wxapi.WXPayEntryActivity;
import calmeto.com.smartmeret.xlistview.XListView;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class GPRSRechargeTest extends CloudTestBase {
    /** The datalogger list of the screen openRecharge opened. */
    private XListView list;

    /** Puts GPRS dataloggers (with a data card) of the given load on the seeded account's plant 1. */
    private void addGprsLoggers(int count, int load) {
        // Appends under the cloud object's lock, so the writes do not interleave with other code
        // that synchronizes on cloud.
        synchronized (cloud) {
            for (int i = 0; i < count; i++) {
                JsonObject c = new JsonObject();
                // The serial is "G", then the load, then the index zero-padded to 12 digits. For
                // example, load 2 and index 10 give "G2000000000010", the value the paging test
                // expects on the twelfth row.
                c.addProperty("pn", String.format("G%d%012d", load, i));
                c.addProperty("pid", 1);
                c.addProperty("alias", "Extra logger " + i);
                c.addProperty("status", 0);
                c.addProperty("load", load);
                c.addProperty("gprsAdate", "");
                c.addProperty("gprsEdate", "");
                c.addProperty("ccid", String.format("8986%016d", i));
                c.addProperty("card", "898600");
                c.addProperty("timezone", 28800);
                cloud.state.getAsJsonArray("collectors").add(c);
            }
        }
    }

    /**
     * Counts only data rows: getCount includes the list's header and footer views, so those are
     * subtracted.
     */
    private static int rows(XListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The shown row of a list position, scrolled into view. */
    private static View row(XListView list, int position) {
        // setSelection takes adapter positions, which are shifted by the header views. settle lets
        // the list lay out the scrolled rows before a child is read.
        list.setSelection(position + list.getHeaderViewsCount());
        settle();
        // Children are indexed from the first visible position, so the adapter position is turned
        // back into a child index. For example, position 11 with one header and first visible
        // position 5 gives child 7.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private GPRSRechargeActivity openRecharge() {
        signIn();
        GPRSRechargeActivity recharge = Robolectric.buildActivity(GPRSRechargeActivity.class).setup().get();
        list = recharge.findViewById(R.id.xlv_gprs_collectors);
        // The list fills asynchronously, so one or more rows marks the first page as arrived.
        waitFor(() -> rows(list) > 0);
        return recharge;
    }

    private void tapRecharge(int position) {
        row(list, position).findViewById(R.id.tv_recharge).performClick();
        settle();
    }

    @Test
    public void dataloggerListPagesTenAtATime() {
        addGprsLoggers(11, 2);
        GPRSRechargeActivity recharge = openRecharge();
        // The 11 added loggers plus the one already on the account make 12, and only the first 10
        // are shown.
        assertEquals(10, rows(list));
        TextView first = row(list, 0).findViewById(R.id.tv_pn);
        assertEquals("G0000000000002", first.getText().toString());

        // the "load more" footer at the end of the list asks for the next page
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        // The second page brings the remaining two rows, so the list holds 12.
        waitFor(() -> rows(list) == 12);
        assertEquals("G2000000000010", ((TextView) row(list, 11).findViewById(R.id.tv_pn)).getText().toString());
        // Once no pages are left, the footer is hidden.
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void packageForTheCartsLoadIsOfferedAndTheOrderIsListedUnpaid() {
        addGprsLoggers(1, 1);
        GPRSRechargeActivity recharge = openRecharge();
        tapRecharge(0);
        assertEquals("1", ((TextView) recharge.findViewById(R.id.tv_collector_count)).getText().toString());

        // the bar under the list (the rows hold buttons with the same id)
        ((View) recharge.findViewById(R.id.iv_cart).getParent()).findViewById(R.id.tv_recharge).performClick();
        // A one-element array lets the lambda store the popup it finds, since a lambda cannot
        // assign a local variable.
        PopupWindow[] tariff = new PopupWindow[1];
        waitFor(() -> (tariff[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && tariff[0].isShowing());
        GridView packages = tariff[0].getContentView().findViewById(R.id.gv_tariff);
        // Exactly two packages are offered for the cart's logger, and every one of them has ctype
        // "2".
        assertEquals(2, packages.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            assertEquals("2", ((GPRSTariffPackageBean) packages.getAdapter().getItem(i)).ctype);
        }
        // Chooses the second package (position 1) before confirming.
        packages.performItemClick(null, 1, 1);
        tariff[0].getContentView().findViewById(R.id.btn_recharge).performClick();

        OrderConfirmActivity order = follow(recharge, OrderConfirmActivity.class);
        assertEquals("G0000000000002", ((TextView) order.findViewById(R.id.tv_order_collectors)).getText().toString());
        // The chosen package costs ¥64.00; the history row below shows the same order as 12 months
        // for 64.00.
        assertEquals("¥64.00", ((TextView) order.findViewById(R.id.tv_order_amount)).getText().toString());
        order.findViewById(R.id.btn_order_pay).performClick();
        waitFor(order::isFinishing);
        settle();
        // The toast after paying is the order_placed_wx_missing text, and the history below lists
        // the order with the first recharge status.
        assertEquals(order.getString(R.string.order_placed_wx_missing), ShadowToast.getTextOfLatestToast());

        recharge.findViewById(R.id.rl_recharge_records).performClick();
        RechargeHistoryAct history = follow(recharge, RechargeHistoryAct.class);
        XListView orders = history.findViewById(R.id.xlv_recharge_history);
        // Two rows: the order just placed plus one that was already in the history.
        waitFor(() -> rows(orders) == 2);
        View newest = row(orders, 0);
        // Index 0 of recharge_status, the same text the cancelled pay result shows in the last
        // test.
        assertEquals(history.getResources().getStringArray(R.array.recharge_status)[0],
                ((TextView) newest.findViewById(R.id.tv_recharge_status)).getText().toString());
        assertEquals("G0000000000002", ((TextView) newest.findViewById(R.id.tv_recharge_pn)).getText().toString());
        assertEquals("12", ((TextView) newest.findViewById(R.id.tv_recharge_month)).getText().toString());
        assertEquals("64.00", ((TextView) newest.findViewById(R.id.tv_recharge_money)).getText().toString());
    }

    @Test
    public void dataloggerOfAnotherLoadIsRefused() {
        addGprsLoggers(1, 1);
        GPRSRechargeActivity recharge = openRecharge();
        tapRecharge(0);
        // Row 1 is the added load-1 logger. Tapping it after row 0 is refused with
        // recharge_load_diff_tip, so the cart count stays at 1.
        tapRecharge(1);

        assertEquals(recharge.getString(R.string.recharge_load_diff_tip), ShadowToast.getTextOfLatestToast());
        assertEquals("1", ((TextView) recharge.findViewById(R.id.tv_collector_count)).getText().toString());
        // Row 0's button is disabled once that logger is in the cart, while the refused row 1
        // keeps its button enabled.
        assertTrue(row(list, 1).findViewById(R.id.tv_recharge).isEnabled());
        assertFalse(row(list, 0).findViewById(R.id.tv_recharge).isEnabled());
    }

    /** The intent WeChat starts WXPayEntryActivity with after a payment, as the SDK reads it. */
    private static Intent wechatPayResult(int errCode) {
        // toBundle writes the response fields, including errCode, into the extras that
        // WXPayEntryActivity reads when it handles the intent.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        int sdkVersion = 0x27000D00;
        // The extras carry the command type, content, SDK version and sending package. The
        // checksum extra is computed from that same content, version and package, so changing any
        // one of them means recomputing it with the new value.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        return intent;
    }

    @Test
    public void payResultScreenShowsTheTextOfTheCode() {
        String[] texts = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.recharge_status);
        WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class, wechatPayResult(0)).setup().get();
        // errCode 0 shows recharge_status[2]; the errCode -2 case below shows recharge_status[0].
        assertEquals(texts[2], ((TextView) paid.findViewById(R.id.tv_pay_result)).getText().toString());

        WXPayEntryActivity cancelled = Robolectric.buildActivity(WXPayEntryActivity.class, wechatPayResult(-2)).setup().get();
        assertEquals(texts[0], ((TextView) cancelled.findViewById(R.id.tv_pay_result)).getText().toString());
    }
}
