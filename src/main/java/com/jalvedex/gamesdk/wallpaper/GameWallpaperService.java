/*
 * Hosts the game as a live wallpaper. onCreate loads the config, sets up the social SDK, and
 * creates one GameEngine from cached script data. It then calls the engine's wallpaper_initialize
 * entry, builds a shared WallpaperRenderer around the engine, and starts the tick thread. Each
 * wallpaper engine created later attaches that shared renderer in its own onCreate, so all of them
 * draw the same game. onDestroy cleans up the game engine.
 */
package com.jalvedex.gamesdk.wallpaper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.SurfaceHolder;

import com.jalvedex.chat.AppContext;
import com.jalvedex.chat.FileUtils.Logger;
import com.jalvedex.chat.SDKConfig;
import com.jalvedex.chat.TickThread;
import com.jalvedex.chat.ThreadUtils;
import com.jalvedex.game.GameEngine;
import com.jalvedex.social.PPYSocial;

public class GameWallpaperService extends GLWallpaperService {

	public GameEngine engine;
	public GameWallpaperEngine mWallpaperEngine;
	public ConnectivityManager cm;
	private Thread tickThread = new TickThread(this);
	public static Context mContext;
	private WallpaperRenderer renderer;
	
	public static boolean hasStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			SDKConfig.initialize(this);
		} catch (Exception e) {
			ThreadUtils.toast(this, "Failed to parse game.config: "+e, true);
			Logger.w("Failed to parse game.config: "+e);
		}
		PPYSocial.initWithConfig(this, new PPYSocial.Config() {
			@Override
			public String getApiKey() {
				return SDKConfig.socialKey;
			}
			
			@Override
			public String getPreferredLanguage() {
				return "auto";
			}
		});
		Logger.e("onCreate");
		// A failure here is only logged and startup goes on. The renderer may then wrap a null or
		// partly initialised engine.
		if(engine == null){
			try{
				engine = new GameEngine(this);
				engine.initialize(AppContext.getInstance().getGameCache().getScriptData());
				engine.call("wallpaper_initialize", null);
			} catch (Exception e) {
				Logger.e(e, "engine initialize");
			}
		}
		try{
			mContext = this;
			cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(renderer == null){
				renderer = new WallpaperRenderer(mContext, engine);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		// The tick thread starts after the engine and renderer have been set up.
		tickThread.start();
	}

	@Override
	public Engine onCreateEngine() {
		Logger.e("onCreateEngine");
		this.mWallpaperEngine = null;
		try {
			this.mWallpaperEngine = new GameWallpaperEngine();
		} catch (Exception e) {
			// A construction failure returns null instead of throwing.
			return null;
		}
		return this.mWallpaperEngine;
	}

	@Override
	public void onDestroy() {
		engine.cleanup();
		engine = null;
		super.onDestroy();
		Logger.e("onDestroy");
	}

	public final class GameWallpaperEngine extends WallpaperEngine {

			private GameWallpaperService owner;
			
			GameWallpaperEngine() {
				super();
				owner = GameWallpaperService.this; 
			}
			
			@Override
			public final void onCreate(SurfaceHolder surfaceHolder) {
				super.onCreate(surfaceHolder);
				
				try{
					// Touch events must be enabled for onTouchEvent to be called. setRenderer then
					// starts this engine's render thread. Any exception, such as a second
					// setRenderer call, is only printed.
					setTouchEventsEnabled(true);		
					setRenderer(owner.renderer);
				}catch(Exception e){
					e.printStackTrace();
				}				
			}
	}
}
