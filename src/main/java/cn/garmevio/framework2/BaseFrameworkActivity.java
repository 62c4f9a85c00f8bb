/*
 * Base activity that hosts a page container and an overlay, and forwards activity lifecycle, key
 * and result events to a Framework2 instance. onCreate runs a fixed setup order: services once per
 * process, site, layout, framework, views, then restorePages. Across recreation, the framework is
 * parked in FrameworkApp's static list under a UUID stored in the Bundle and picked back up in
 * initFramework. The intercepting flag, set through the framework callback, blocks touches and
 * keys while it is true.
 */
package cn.garmevio.framework2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import cn.garmevio.dlg.DlgFactory;
import cn.garmevio.framework.BasePage;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.mybug.Bug;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public abstract class BaseFrameworkActivity<T extends BaseActivitySite> extends AppCompatActivity implements IFramework {

    /**
     * Static, so initServices runs only for the first framework activity created in the process.
     */
    protected static boolean initialized = false;
    protected T site;
    protected FrameLayout rootLayout;
    protected FrameLayout pageContainer;
    protected FrameLayout overlayLayout;
    protected Framework2 framework;
    protected boolean intercepting = false;
    /**
     * When true, onDestroy also calls closeAll on the framework.
     */
    protected boolean finishOnDestroy = false;
    private String saveKey;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must exist before the framework, because the callback adds pages to
        // pageContainer, and the framework must exist before restorePages uses it.
        if(!initialized) {
            initServices(savedInstanceState);
            initialized = true;
        }
        initSite(savedInstanceState);
        initLayout(savedInstanceState);
        initFramework(savedInstanceState);
        initViews(savedInstanceState);

        restorePages(this, savedInstanceState, true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        restorePages(this, null, false);
    }

    protected void initServices(@Nullable Bundle savedInstanceState) {
        //初始化弹框管理类
        DlgFactory.appPackageName = getActivityTag(this);

        // The bug-reporting setup runs five seconds after the first activity is created, on the
        // looper of the thread that built this Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Bug.Init(BaseFrameworkActivity.this);
            }
        }, 5000);
    }

    protected void initSite(@Nullable Bundle savedInstanceState) {
        try {
            Intent intent = getIntent();
            if(intent != null) {
                // The extra holds a Class object; newInstance needs an accessible no-argument
                // constructor, and on any failure site stays null.
                Object o = intent.getSerializableExtra("framework2.site.class");
                if(o != null) {
                    Class<T> siteClass = (Class<T>)o;
                    site = siteClass.newInstance();
                }
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected void initLayout(@Nullable Bundle savedInstanceState) {
        rootLayout = new FrameLayout(this);

        //--初始化页面容器
        pageContainer = new FrameLayout(this) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                if (intercepting) {
                    return true;
                }
                return super.onInterceptTouchEvent(ev);
            }

            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                onContainerSizeChanged(w, h, oldw, oldh);
            }
        };
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(pageContainer, params);

        //--初始化浮层容器
        overlayLayout = new FrameLayout(this);
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added after pageContainer, so the overlay draws above all pages.
        rootLayout.addView(overlayLayout, params);

        setContentView(rootLayout);
    }

    protected void initFramework(@Nullable Bundle savedInstanceState) {
        Framework2.Callback callback = new Framework2.Callback() {
            @Override
            public void addPage(BasePage page, int index) {
                //--移除已存在父容器
                ViewParent parent = page.getParent();
                // A view can have only one parent, so it is detached before being added here.
                if(parent instanceof ViewGroup) {
                    ViewGroup container = (ViewGroup)parent;
                    container.removeView(page);
                }

                //--添加页
                page.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                int count = pageContainer.getChildCount();
                // An index outside 0..childCount appends the page at the end; with three children,
                // index 5 lands at position 3.
                if(index >= 0 && index <= count) {
                    pageContainer.addView(page, index);
                }
                else {
                    pageContainer.addView(page);
                }
            }
            @Override
            public void removePage(BasePage page) {
                pageContainer.removeView(page);
            }
            @Override
            public void removeAllPages() {
                pageContainer.removeAllViews();
            }
            @Override
            public void setIntercepting(boolean intercepting) {
                BaseFrameworkActivity.this.intercepting = intercepting;
            }
        };

        if(savedInstanceState != null) {
            String key = savedInstanceState.getString("framework2.save.key", null);
            if(key != null) {
                // removeData takes the entry out, so a saved framework is reused once; if the
                // process was restarted the static list is empty and a new Framework2 is built.
                FrameworkApp.FrameworkData frameworkData = FrameworkApp.removeData(key);
                if(frameworkData != null) {
                    framework = frameworkData.framework;
                }
            }
        }

        if(framework == null)
        {
            framework = new Framework2(callback);
        }
        else
        {
            // A reused framework still points at the destroyed activity's callback, so it is
            // rebound to this activity's containers.
            framework.setCallback(callback);
        }
    }

    protected void initViews(@Nullable Bundle savedInstanceState) {}

    protected void restorePages(Context context, Bundle savedInstanceState, boolean initFirstPage) {
        // onNewIntent passes false, so in this base version only onCreate can start the framework,
        // and only when it already has sites.
        if(initFirstPage) {
            ArrayList<BaseSite> sites = framework.getSiteList();
            if(sites != null && sites.size() > 0) {
                framework.onCreate(context, savedInstanceState);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        framework.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        framework.onRestart(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The framework restores its state before the superclass restores the views.
        framework.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        framework.onResume(this);
    }

    @Override
    protected void onPause() {
        // Pause, stop and destroy reach the framework before the superclass call, the reverse of
        // start and resume.
        framework.onPause(this);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //保存框架
        if(saveKey != null) {
            // Dropping the previous entry keeps this activity to one slot in FrameworkApp's
            // five-entry list.
            FrameworkApp.removeData(saveKey);
        }
        String key = UUID.randomUUID().toString();
        saveKey = key;
        FrameworkApp.saveData(key, framework);
        outState.putString("framework2.save.key", key);

        framework.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        framework.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        framework.onDestroy(this);
        if(finishOnDestroy) {
            framework.closeAll();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While intercepting, key events are swallowed; otherwise the framework gets the first
        // chance and the activity's default runs only if it declines.
        if(intercepting) {
            return true;
        }
        else if(framework.onKeyDown(keyCode, event)) {
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(intercepting) {
            return true;
        }
        else if(framework.onKeyUp(keyCode, event)) {
            return true;
        }
        else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        framework.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onContainerSizeChanged(int w, int h, int oldw, int oldh) {}

    protected abstract String getActivityTag(Context context);
}
