/*
 * Sells a one-off in-game unlock through a payment library and remembers the purchase in shared
 * preferences. sendSMS stores the requested index in order, builds the order and passes it to the
 * payment call with the shared listener, which routes to paySuccess or payFailure with that stored
 * index. Success for ID_Gate persists the unlock that checkPay reads back.
 */
package com.valroto.pay;

import android.content.SharedPreferences;

import com.valroto.common.Config;
import com.valroto.lang.sikai.GameScreen;
import com.mellario.free.FreePaymentReal;
import com.mellario.free.OnPayListener;
import com.mellario.free.PayOrder;

import org.loon.framework.android.game.core.LSystem;

public class SKCostDemo{
    private static SKCostDemo intstance;

    public static String pay_kaitong = "pay_kaitong";
    public static String pay_fuhuo = "pay_fuhuo";
    public static String BroadCastID = "com.valroto.LangBaoTaoWang";
    
    private SharedPreferences sharedPreferences; private String TAG = "LangBaoTaoWang";
    /**
     * The first getInstance call must come after LSystem has an activity, because the constructor
     * opens the preferences through it.
     */
    SharedPreferences.Editor editor = null;public SKCostDemo() { if(sharedPreferences==null) { sharedPreferences = LSystem.getActivity().getSharedPreferences(TAG, 0); editor = sharedPreferences.edit();} } public static SKCostDemo getInstance() { if(intstance==null) { intstance = new SKCostDemo(); } return intstance; }
    /**
     * Keys get a "pay" prefix, so savePay(pay_kaitong) stores "paypay_kaitong"; commit writes
     * synchronously.
     */
    public void savePay(String id) { editor.putBoolean("pay"+id, true); editor.commit(); }
    /**
     * Returns false for any id never saved.
     */
    public boolean checkPay(String id) { return sharedPreferences.getBoolean("pay"+id, false);  }
    public static int ID_Gate = 0;
    

    /**
     * Index of the latest sendSMS request; both callbacks read it, so only the most recent request
     * is reported.
     */
    private int order = 0;

    final OnPayListener onPayListener = new OnPayListener() {
        @Override
        public void onPaySuccess(PayOrder payOrder) {
        	System.out.println("paysuccess");
            paySuccess(order);
        }
        @Override
        public void onPayFailure(int status, String message) {
        	System.out.println("payfailure");
            payFailure(order);
        }

    };


    public void sendSMS(int index){
        this.order = index;
        PayOrder payOrder = null;
        payOrder = new PayOrder();
        System.out.println("==index=="+order);
        payOrder.orderCode = "pay"+System.currentTimeMillis();
        // Only index 0 assigns a title, amount and description.
        switch (index) {
            case 0:
                payOrder.title = "游戏激活";
                payOrder.payAmount = 400l;
                payOrder.description = "开通游戏后续剧情，更多精彩内容等着您！";
                break;
        }
        new FreePaymentReal().pay(-1, payOrder, onPayListener);
    }

    private void paySuccess(int index) {

    	System.out.println("index=="+index);
        // ID_Gate is 0, so only the index 0 purchase is recorded.
        if(index==ID_Gate){
        	GameScreen.payFalg = false;
            savePay(pay_kaitong);
        }
    }

    /**
     * 支付失败方法
     * 
     * @param index
     */
    private void payFailure(int index) {
    	
        if(index==ID_Gate){
        	GameScreen.payFalg = false;
        	
        	Config.guide.backMainMenu();
        }
    }

}
