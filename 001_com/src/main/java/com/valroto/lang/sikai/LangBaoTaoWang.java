/*
 * Android activity that starts the game. onMain sets up the framework, stores the about text in
 * Config, creates the guide screen (kept in Config.guide) and shows it. It then initialises the
 * FreeSky and payment SDKs and registers a receiver that asks SKCostDemo to send the gate payment.
 * The lifecycle overrides pass pause, resume, rotation and destroy on to the SDK and stop all
 * sound when the game leaves the foreground.
 */
package com.valroto.lang.sikai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.valroto.common.BaseCanvas;
import com.valroto.common.Config;
import com.valroto.pay.SKCostDemo;
import com.mellario.free.FreePaymentReal;
import com.mellario.freesky.FreeSkySdk;

import org.loon.framework.android.game.LGameAndroid2DActivity;
import org.loon.framework.android.game.LMode;
import org.loon.framework.android.game.media.AssetsSoundManager;

public class LangBaoTaoWang extends LGameAndroid2DActivity {
	// GameScreen sends SKCostDemo.BroadCastID when play reaches the paid gate.
	private BroadcastReceiver payReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			SKCostDemo.getInstance().sendSMS(SKCostDemo.ID_Gate);
		}
	};

	public void onMain() {
		// 游戏初始化
		this.initialization(false, LMode.Max);
		initConfig();
		// 设定开屏
		setScreen(Config.guide=new GuideScreen());
		this.setShowLogo(false);
		this.setShowFPS(false);
		this.setFPS(10);
		showScreen();// 显示游戏开屏
		FreeSkySdk.getInstance().init(this); // 注意，调用任何sdk接口，需要先进行这个初始化
		FreeSkySdk.getInstance().onCreate(this);
		// 每次游戏启动时，都要调用一次此接口
		FreeSkySdk.getInstance().doActiveReport(); // 游戏开始时调用
		FreeSkySdk.getInstance().doCheckUpdate(); // 检测是否有新版本
		initSDK();
		// Registered as not exported, so only broadcasts from inside the app reach the payment
		// request.
		registerReceiver(payReceiver, new IntentFilter(SKCostDemo.BroadCastID), Context.RECEIVER_NOT_EXPORTED);
	}
	// 初始化SDK
		public void initSDK() {
			FreePaymentReal.init(1.0f);
			
		}
		
		protected void onDestroy() {
			// 在onDestory方法中调用sdk的destory方法。
			FreeSkySdk.getInstance().onDestroy();
			// Unregisters the receiver from onMain before the activity is torn down.
			unregisterReceiver(payReceiver);
			super.onDestroy();
		}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		FreeSkySdk.getInstance().onConfigurationChanged(newConfig); // 屏幕旋转时调用
	}

	// 当游戏界面切换，进入后台的时候，会调用这个方法
	public void onStop() {
		super.onStop();
		AssetsSoundManager.getInstance().stopSoundAll();
	}
	public void initConfig() {
		Config config = Config.getConfig();
		config.setAboutInfo("客服邮箱：\nservice@studio.example\n开发商：\n示例游戏工作室");
	}
	// 游戏切换到后台时调用
	public void onGamePaused() {
		FreeSkySdk.getInstance().onPause(this);// 切入后台的时候调用
		AssetsSoundManager.getInstance().stopSoundAll();
		// Marks the shared canvas state as system-paused after the SDK and sound are paused.
		BaseCanvas.setSystemPause(true);
	}

	// 游戏由后台调出时调用
	public void onGameResumed() {
		FreeSkySdk.getInstance().onResume(this); // 每次从后台， 回到前台时调用
	}
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		// Key-down is never consumed, while key-up always reports handled. Neither override calls
		// the default activity handling.
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent e) {
		return true;
	}
}
