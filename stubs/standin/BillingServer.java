/*
 * STAND-IN for the SDK maker's billing server, part of StandInServer: the catalog
 * (catalog.json beside this file), orders and their ways to pay, payment params per channel,
 * receipt checks, a character's paid orders, and consumption. An order becomes paid only when
 * a receipt the project's code sends for checking is one a channel's stand-in issued for that
 * order's payment (or, for OPPO, when OPPO's stand-in gives notice of the payment).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingServer {
    private static final long MONTH_MILLIS = 30L * 24 * 60 * 60 * 1000;

    private static class Order {
        String itemId;
        String type;
        String characterId;
        boolean paid;
        boolean consumed;
        long paidTime;
    }

    private static final Map<String, Order> orders = new LinkedHashMap<>();
    /** Payment id -> order id. */
    private static final Map<String, String> payments = new HashMap<>();
    /** What a channel knows an order by (payment id, prepay id, trans no, order id) -> order id. */
    private static final Map<String, String> refs = new HashMap<>();
    /** channel:receipt -> the reference the channel's stand-in issued it for. */
    private static final Map<String, String> issued = new HashMap<>();
    private static int next = 1;

    /** Called by a channel's stand-in when it takes a payment. */
    public static synchronized void issueReceipt(String channel, String receipt, String channelRef) {
        issued.put(channel + ":" + receipt, channelRef);
    }

    /** OPPO's server telling the billing server of a payment. */
    public static synchronized void notifyPaid(String channelRef) {
        markPaid(refs.get(channelRef));
    }

    private static void markPaid(String orderId) {
        Order order = orderId == null ? null : orders.get(orderId);
        if (order != null && !order.paid) {
            order.paid = true;
            order.paidTime = System.currentTimeMillis();
        }
    }

    static synchronized String handle(String path, JSONObject request) throws Exception {
        JSONObject catalog = new JSONObject(StandInServer.data("catalog.json"));
        JSONObject answer = new JSONObject().put("code", 0);
        switch (path) {
            case "/purchase/catalog":
                return answer.put("items", catalog.getJSONArray("items")).toString();
            case "/purchase/order": {
                JSONObject item = find(catalog.getJSONArray("items"), request.optString("item_id"));
                if (item == null) {
                    return error(2, "ItemUnknown");
                }
                Order order = new Order();
                order.itemId = item.getString("item_id");
                order.type = item.getString("type");
                order.characterId = request.optString("character_id");
                String orderId = "sdk" + next++;
                orders.put(orderId, order);
                refs.put(orderId, orderId);
                JSONArray methods = new JSONArray();
                JSONArray offered = catalog.getJSONObject("methods").optJSONArray(request.optString("distributor"));
                for (int i = 0; offered != null && i < offered.length(); i++) {
                    methods.put(new JSONObject(offered.getJSONObject(i).toString()).put("store_item_id", order.itemId)
                            .put("payload", orderId).put("price", item.getInt("price")).put("currency", item.getString("currency")));
                }
                return answer.put("sdk_order_id", orderId).put("methods", methods).toString();
            }
            case "/purchase/params": {
                String orderId = request.optString("sdk_order_id");
                if (!orders.containsKey(orderId)) {
                    return error(3, "OrderUnknown");
                }
                String paymentId = "pay" + next++;
                payments.put(paymentId, orderId);
                refs.put(paymentId, orderId);
                JSONObject params = new JSONObject().put("payment_id", paymentId);
                switch (request.optString("channel")) {
                    case "ALI_PAY":
                        params.put("order_info", "out_trade_no=" + paymentId + "&total_amount=" + request.optString("price"));
                        break;
                    case "WECHAT_PAY":
                        String prepayId = "wx" + next++;
                        refs.put(prepayId, orderId);
                        params.put("appid", "wx-app-1001").put("partnerid", "1900001").put("prepay_id", prepayId)
                                .put("noncestr", "n" + next).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                                .put("package", "Sign=WXPay").put("sign", "sign-" + prepayId);
                        break;
                    case "OPPO":
                        params.put("callback_url", "https://sdk.branelin.example/purchase/oppo_notify");
                        break;
                    case "VIVO":
                        String transNo = "vt" + next++;
                        refs.put(transNo, orderId);
                        params.put("product_des", orders.get(orderId).itemId).put("access_key", "vivo-sign-" + transNo).put("trans_no", transNo);
                        break;
                    default:
                        return error(4, "ChannelUnknown");
                }
                return answer.put("params", params).toString();
            }
            case "/purchase/validate": {
                String ref = issued.get(request.optString("channel") + ":" + request.optString("receipt"));
                String orderId = ref == null ? null : refs.get(ref);
                String paymentId = request.optString("payment_id");
                String expected = payments.containsKey(paymentId) ? payments.get(paymentId) : paymentId;
                if (orderId == null || !orderId.equals(expected)) {
                    return error(1, "ReceiptInvalid");
                }
                markPaid(orderId);
                return answer.toString();
            }
            case "/purchase/items": {
                JSONArray consumable = new JSONArray();
                JSONArray subscription = new JSONArray();
                for (Map.Entry<String, Order> entry : orders.entrySet()) {
                    Order order = entry.getValue();
                    if (!order.paid || !order.characterId.equals(request.optString("character_id"))) {
                        continue;
                    }
                    JSONObject item = new JSONObject().put("sdk_order_id", entry.getKey()).put("item_id", order.itemId);
                    if (order.type.equals("1")) {
                        consumable.put(item.put("consume_state", order.consumed ? 1 : 0));
                    } else {
                        subscription.put(item.put("valid_time", order.paidTime)
                                .put("invalid_time", order.paidTime + MONTH_MILLIS).put("state", 1));
                    }
                }
                return answer.put("consumable", consumable).put("subscription", subscription).toString();
            }
            case "/purchase/consume": {
                Order order = orders.get(request.optString("sdk_order_id"));
                if (order == null || !order.paid) {
                    return error(5, "OrderNotPaid");
                }
                order.consumed = true;
                return answer.toString();
            }
            default:
                return null;
        }
    }

    private static JSONObject find(JSONArray items, String itemId) {
        for (int i = 0; i < items.length(); i++) {
            if (items.optJSONObject(i).optString("item_id").equals(itemId)) {
                return items.optJSONObject(i);
            }
        }
        return null;
    }

    private static String error(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message).toString();
    }
}
