/*
 * Tracks the foreground activity and its popup windows as element-tree snapshots, and routes input
 * and window changes to whichever work mode is current: silent, record or playback. hook and
 * unhook are driven by activity resume and pause. They keep a count of open activities and a weak
 * reference to the current one. onFocusedChange then decides whether to rebuild the activity tree,
 * build a popup tree, or fall back to the activity tree. Each switch goes through
 * setActiveElementTree, which hands the new tree to the command executor and then to the work
 * mode. When focus changes with no activity open, the executor and the message sender are shut
 * down.
 */
package com.welvitro.EventInterceptor;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.welvitro.Events.TouchAggregator;
import com.welvitro.Events.WindowChangeEvent;
import com.welvitro.android.eventCollector.EventCollector;
import com.welvitro.ipc.ServiceConnectionManager;
import com.welvitro.objectscache.ObjectCache;
import com.welvitro.playing.UserScriptPlayer;
import com.welvitro.playing.v2.HostCMDExecutor;
import com.welvitro.tcpMessaging.HostRequestResolver;
import com.welvitro.tcpMessaging.IMessageSender;
import com.welvitro.tcpMessaging.NetMessagePreprocessor;
import com.welvitro.utils.ManualResetEvent;
import com.welvitro.utils.UITreeDump;
import com.welvitro.viewierarhy.ElementsTree;
import com.welvitro.viewierarhy.UIElement;
import com.welvitro.viewierarhy.UIElementEnumerator;
import com.welvitro.viewierarhy.UITreeSerializer;
import com.welvitro.viewierarhy.UITreeToStringConverter;
import com.welvitro.viewierarhy.UiElementFinderByPos;
import com.welvitro.viewierarhy.UiElementXmlSerializer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UIWatcher {

    /**
     * Raised by hook and lowered by unhook; onFocusedChange treats a count of zero as the main
     * activity having closed.
     */
    private static int openedActivityCount = 0;

    /**
     * Tree of the current activity's views; unhook clears it, and a null root on the next focus
     * gain triggers a rebuild in onTopActivityChange.
     */
    private static ElementsTree mActivityElementTree = new ElementsTree();

    /**
     * Reused for the topmost popup window; onFocusedChange takes a non-null root on focus gain to
     * mean a popup tree was built and falls back to the activity tree.
     */
    private static ElementsTree mTempViewElementTree = new ElementsTree();
    /**
     * Points at mActivityElementTree or mTempViewElementTree; stays null until the first
     * setActiveElementTree call.
     */
    private static ElementsTree mActiveNowElementTree = null;

    /**
     * Slot 0 holds the activity tree and slot 1 a popup tree; every access synchronizes on the
     * list itself.
     */
    private static ArrayList<ElementsTree> mOpenedWindows = new ArrayList<ElementsTree>();


    private static TouchAggregator touchRecorder = new TouchAggregator();
    private static UITreeSerializer treeSerializer = new UiElementXmlSerializer();

    /**
     * Editor element last seen as focused or touched; RecordMode hands it to the text listener and
     * PlayMode closes its soft keyboard.
     */
    private static UIElement focusedText = null;

    private static EditTextListener mTextChangeEventListener = new EditTextListener();

    private static UITreeToStringConverter mUITreeToStringConverter = new UITreeToStringConverter();

    private static IMessageSender mMessageSender = null;
    public static final ManualResetEvent uiTreeEvent = new ManualResetEvent(true);
    /**
     * Set each time a tree becomes active and reset in unhook, so it is only signalled while an
     * activity tree has been published.
     */
    public static final ManualResetEvent mActivityChangesyncEvent = new ManualResetEvent(true);

    private static UserScriptPlayer mScriptPlayer;
    private static WeakReference<Activity> mCurrentActivity;

    private static Thread mSendMessageThread = null;

    /**
     * Created in hook, so it binds to the Looper of the thread calling hook; onMainActivityClose
     * nulls it.
     */
    private static Handler uiThreadHandler = null;

    private static RecordMode mRecordMode = null;
    private static PlayMode mPlayMode = null;
    private static SilentMode mSilentMode = new SilentMode();

    /**
     * Started during class initialisation; onMainActivityClose stops and nulls it, and
     * setActiveElementTree recreates it on demand.
     */
    public static HostCMDExecutor mCmdExecutor = initExecutor();

    private static HostCMDExecutor initExecutor() {
        HostCMDExecutor cmdExecutor = new HostCMDExecutor();
        cmdExecutor.start();
        return cmdExecutor;
    }

    /**
     * Runnables are silently dropped before the first hook and after the main activity closes,
     * because the handler is null then.
     */
    public static void post(Runnable runnable) {
        if (uiThreadHandler != null)
            uiThreadHandler.post(runnable);
    }

    public static IMessageSender getMessageSender() {
        return mMessageSender;
    }

    /**
     * Called lazily from the first hook; hook and unhook both cast the sender to
     * ServiceConnectionManager.
     */
    private static void initMessageSender() {
        mMessageSender = new ServiceConnectionManager(new HostRequestResolver());

    }

    /**
     * Starts as the no-op silent mode; every event entry point delegates to it, and the three mode
     * setters swap it.
     */
    private static IWorkMode workMode = mSilentMode;


    // build element trees for the activity window and every non-toast window above it
    public static ElementsTree[] RebuildUiTree() {
        ElementsTree[] result = null;
        // Stays 0 when no window has TYPE_BASE_APPLICATION, so every window is then scanned.
        // Example: with windows [base, base, dialog, toast], the second loop starts at index 1 and
        // keeps only [base, dialog].
        int activityIndex = 0;
        View[] appViews = AndroidHook.getWindowsViews();
        if (appViews != null) {
            int i;
            for (i = 0; i < appViews.length; i++) {
                ViewGroup.LayoutParams lp = appViews[i].getLayoutParams();
                if (lp instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams wlp = (WindowManager.LayoutParams) lp;
                    // Later matches overwrite earlier ones, so the last base-application window in
                    // the array is where the scan starts.
                    if (wlp.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION)
                        activityIndex = i;
                }
            }
            List<ViewGroup> list = new LinkedList<ViewGroup>();
            for (i = activityIndex; i < appViews.length; i++) {
                ViewGroup.LayoutParams lp = appViews[i].getLayoutParams();
                if (lp instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams wlp = (WindowManager.LayoutParams) lp;
                    if ((wlp.type != WindowManager.LayoutParams.TYPE_TOAST) && (appViews[i] instanceof ViewGroup))
                        list.add((ViewGroup) appViews[i]);
                }
            }
            // Returns null when no window views are available, and an empty array when no window
            // qualifies.
            result = new ElementsTree[list.size()];
            for (i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    ElementsTree currTree = new ElementsTree();
                    ViewGroup rootViewGroup = list.get(i);
                    // The window's position in the filtered list is passed as its index.
                    currTree.BuildTreeOf(rootViewGroup, i, UIElementEnumerator.EnumerateMode.ALL_VIEWS);
                    result[i] = currTree;
                }
            }
        }
        return result;
    }


    /**
     * The order matters: publish the tree and signal waiters, refresh focusedText from the new
     * tree, then notify the executor and finally the work mode, so both see the updated
     * focusedText.
     */
    private static void setActiveElementTree(ElementsTree tree) {
        mActiveNowElementTree = tree;
        mActivityChangesyncEvent.set();
        focusedText = mActiveNowElementTree.getFocusedTextEditor();
        if (mCmdExecutor == null)
            mCmdExecutor = initExecutor();
        mCmdExecutor.onUITreeChange(mActiveNowElementTree);

        workMode.onActiveUITreeChange(mActiveNowElementTree);
    }

    public static String getActualUITreeString() {
        return getUiTreeString(mActiveNowElementTree);
    }


    /**
     * Any serialization failure is printed and an empty string is returned instead.
     */
    private static String getUiTreeString(ElementsTree tree) {
        String treeString = "";
        try {
            treeString = UIWatcher.mUITreeToStringConverter.getStringPresentation(treeSerializer, tree);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return treeString;
    }


    public static void onTouch(MotionEvent motionEvent) {
        workMode.onMotionEvent(motionEvent);
    }

    public static void onKey(KeyEvent keyEvent) {
        workMode.onKeyEvent(keyEvent);
    }

    /**
     * Reacts only to focus changes of the current activity. A focus gain rebuilds a cleared
     * activity tree and closes a known popup; a focus loss with a built activity tree is taken as
     * a popup opening.
     */
    public static void onFocusedChange(boolean isFocusedNow, Activity sender) {
        if (openedActivityCount == 0)
            onMainActivityClose();
        else if (sender == mCurrentActivity.get()) {
            if (isFocusedNow) {

                if (mActivityElementTree.getRoot() == null)
                    onTopActivityChange();

                if (mTempViewElementTree.getRoot() != null) {
                    onPopupWindowClosed();
                    Log.d("UIWatcher", "popupClosed");
                }
            }
            // Checked separately rather than as an else, because only a focus loss with a built
            // activity tree counts as a popup showing.
            if ((isFocusedNow == false) && (mActivityElementTree.getRoot() != null)) {
                onPopupWindowShown();
                Log.d("UIWatcher", "popupShown");
            }
        }
    }

    /**
     * Acts only when the topmost window is not the activity root. It logs every window type,
     * builds the top window's tree with index 1, activates it and records it in slot 1 of
     * mOpenedWindows before notifying the work mode.
     */
    protected static void onPopupWindowShown() {
        View[] appViews = AndroidHook.getWindowsViews();
        if (appViews != null) {
            // The last entry is the topmost window; if it is still the activity root, the focus
            // loss came from elsewhere and nothing is built.
            if (appViews[appViews.length - 1] != mActivityElementTree.getRoot().getView()) {
                int i;
                for (i = 0; i < appViews.length; i++) {
                    ViewGroup.LayoutParams lp = appViews[i].getLayoutParams();
                    if (lp instanceof WindowManager.LayoutParams) {
                        WindowManager.LayoutParams wlp = (WindowManager.LayoutParams) lp;
                        Log.i("WINDOW_TYPE", String.format("windowType[%d]  %d", i, wlp.type));
                    }
                }
                ViewGroup rootViewGroup = (ViewGroup) appViews[appViews.length - 1];

                mTempViewElementTree.BuildTreeOf(rootViewGroup, 1, UIElementEnumerator.EnumerateMode.ALL_VIEWS);
                setActiveElementTree(mTempViewElementTree);
                synchronized (mOpenedWindows) {
                    mOpenedWindows.add(mTempViewElementTree);
                }
                workMode.onPopupShown();
            }
        }
    }

    /**
     * The work mode is told first, while the popup tree is still active, and only then does the
     * activity tree take over.
     */
    protected static void onPopupWindowClosed() {
        workMode.onPopupClose();
        setActiveElementTree(mActivityElementTree);
        synchronized (mOpenedWindows) {
            // Only a single popup level is tracked, so slot 1 is removed only when the list holds
            // exactly the activity tree and one popup.
            if (mOpenedWindows.size() == 2) {
                mOpenedWindows.remove(1);
            }
        }
    }

    /**
     * The list is cleared, the tree is rebuilt and reinserted under one lock, so synchronized
     * readers never see an empty or half-built list. The work mode is notified after the lock is
     * released.
     */
    protected static void onTopActivityChange() {
        synchronized (mOpenedWindows) {
            mOpenedWindows.clear();
            mActivityElementTree.BuildTreeOf(mCurrentActivity.get(), UIElementEnumerator.EnumerateMode.ALL_VIEWS);

            setActiveElementTree(mActivityElementTree);
            mOpenedWindows.add(mActivityElementTree);
        }
        workMode.onTopActivityChange();
    }

    /**
     * Stopping the work mode comes first, because RecordMode.stop queues the recorded script. The
     * disconnect message is queued after it and before the sender stops. Nulling the handler makes
     * post a no-op until the next hook.
     */
    protected static void onMainActivityClose() {

        workMode.stop();
        workMode.onMainActivityClose();
        mCmdExecutor.stop();

        mCmdExecutor = null;

        mMessageSender.addMessage(NetMessagePreprocessor.makeDisconnectMsg());


        mMessageSender.stop();
        try {
            if (mSendMessageThread != null)
                mSendMessageThread.join();
        } catch (InterruptedException e) {

            e.printStackTrace();
        }
        uiThreadHandler = null;
        mSendMessageThread = null;
    }


    /**
     * Only records the activity; its tree is built later, when onFocusedChange sees the focus gain
     * with an empty activity tree.
     */
    public static void hook(Activity activity) {

        ObjectCache.getDefaultStorage().clear();
        if (uiThreadHandler == null)
            uiThreadHandler = new Handler();

        openedActivityCount++;

        if (mMessageSender == null)
            initMessageSender();


        UIWatcher.mCurrentActivity = new WeakReference<Activity>(activity);
        ((ServiceConnectionManager) mMessageSender).activityResumed(activity);
        Log.d("EventListener", mCurrentActivity.get().getLocalClassName() + " resumed");
    }

    protected static void serializeUITree(ElementsTree elementTree) {
        UITreeDump.dumpUITree("uiTree", elementTree);
    }

    /**
     * Clearing the activity tree and resetting the sync event forces the next focus gain to
     * rebuild the tree through onTopActivityChange.
     */
    public static void unhook(Activity activity) {
        ObjectCache.getDefaultStorage().clear();
        openedActivityCount--;
        Log.d("EventListener", activity.getLocalClassName() + " paused");
        // Another activity may have been hooked since; it stays the current one.
        if (mCurrentActivity != null && mCurrentActivity.get() == activity)
            UIWatcher.mCurrentActivity = null;
        mActivityElementTree.clearTree();
        mActivityChangesyncEvent.reset();

        ((ServiceConnectionManager) mMessageSender).activityDestroyed(activity);
    }

    public static Activity getCurrentActivity() {
        // Returns null once the activity has been garbage-collected, since only a weak reference
        // is held.
        return mCurrentActivity.get();
    }


    /**
     * The RecordMode instance is created once and reused; unlike the other two setters, this one
     * does not call the previous mode's stop.
     */
    public static void startRecordMode() {
        if (mRecordMode == null)
            mRecordMode = new RecordMode();
        workMode = mRecordMode;
        workMode.start();
    }

    /**
     * When recording, the previous mode's stop sends the collected script before the silent mode
     * takes over.
     */
    public static void setSilentMode() {
        workMode.stop();
        workMode = mSilentMode;
    }

    /**
     * The PlayMode instance is reused, but its start creates a fresh script player each time.
     */
    public static void setPlayBackMode() {
        workMode.stop();
        if (mPlayMode == null)
            mPlayMode = new PlayMode();
        workMode = mPlayMode;
        workMode.start();
    }

    public static UserScriptPlayer getScriptPlayer() {
        return mScriptPlayer;
    }

    /**
     * Strategy that UIWatcher forwards every tree change, input event and window transition to.
     */
    private interface IWorkMode {
        void onActiveUITreeChange(ElementsTree active);

        void onMotionEvent(MotionEvent motionEvent);

        void onKeyEvent(KeyEvent keyEvent);

        /**
         * Popup window shown
         */
        void onPopupShown();

        /**
         * Popup window closed
         */
        void onPopupClose();

        /**
         * top level activity change
         */
        void onTopActivityChange();

        /**
         * main activity closed
         */
        void onMainActivityClose();

        void start();

        void stop();
    }

    /**
     * Feeds active-tree changes to the script player and ignores user input.
     */
    private static class PlayMode implements IWorkMode {


        public PlayMode() {

        }

        @Override
        public void onActiveUITreeChange(ElementsTree active) {
            // Closes the keyboard of the focused editor before the player sees the new tree.
            if (focusedText != null)
                AndroidHook.closeSoftKeyboard(UIWatcher.focusedText.getView());

            // An empty class name is passed when no current activity is recorded.
            mScriptPlayer.onActiveUITreeChange(active, UIWatcher.mCurrentActivity != null ? UIWatcher.mCurrentActivity.get().getLocalClassName() : "");
        }

        @Override
        public void onMotionEvent(MotionEvent motionEvent) {

        }

        @Override
        public void onKeyEvent(KeyEvent keyEvent) {

        }

        @Override
        public void onPopupShown() {

        }

        @Override
        public void onPopupClose() {

        }

        @Override
        public void onTopActivityChange() {

        }

        @Override
        public void onMainActivityClose() {

        }

        @Override
        public void start() {
            // Replaces whatever getScriptPlayer returned before, and primes the new player with
            // the tree that is active now.
            mScriptPlayer = new UserScriptPlayer();
            mScriptPlayer.onActiveUITreeChange(mActiveNowElementTree, UIWatcher.getCurrentActivity().getLocalClassName());
        }

        @Override
        public void stop() {

        }
    }

    /**
     * Default mode: every callback does nothing.
     */
    private static class SilentMode implements IWorkMode {
        @Override
        public void onActiveUITreeChange(ElementsTree active) {

        }

        @Override
        public void onMotionEvent(MotionEvent motionEvent) {

        }

        @Override
        public void onKeyEvent(KeyEvent keyEvent) {

        }

        @Override
        public void onPopupShown() {

        }

        @Override
        public void onPopupClose() {

        }

        @Override
        public void onTopActivityChange() {

        }

        @Override
        public void onMainActivityClose() {

        }

        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }
    }

    /**
     * Turns window changes, touches and keys into events for EventCollector; on stop, the
     * collected script is sent to the host.
     */
    private static class RecordMode implements IWorkMode {

        /**
         * True once a touch went down while a popup tree was active; reset whenever a popup shows.
         */
        private boolean isPopupTapped = false;

        public RecordMode() {

        }

        @Override
        public void onActiveUITreeChange(ElementsTree active) {
            // Each active-tree change is recorded as a window change named after the current
            // activity's class.
            EventCollector.getInstance().addWindowChangeEvent(
                    new WindowChangeEvent(UIWatcher.getCurrentActivity().getLocalClassName())
            );
        }

        @Override
        public void onMotionEvent(MotionEvent motionEvent) {
            // translate the event into screen coordinates of the active window
            UIElement eventRoot = mActiveNowElementTree.getRoot();
            int ex = (int) motionEvent.getX() + eventRoot.getScreenRect().left;
            int ey = (int) motionEvent.getY() + eventRoot.getScreenRect().top;
            // A copy is relocated so that the original event stays untouched; the copy is recycled
            // once touchRecorder has taken it.
            MotionEvent advancedMev = MotionEvent.obtain(motionEvent);
            advancedMev.setLocation(ex, ey);
            UIElement touchedView = null;
            // Hit-testing runs only on ACTION_DOWN; other actions are recorded with a null
            // element.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                touchedView = UiElementFinderByPos.findUIElementByPos(eventRoot, ex, ey);
                if (mActiveNowElementTree != mActivityElementTree) {
                    isPopupTapped = true;
                }
            }
            touchRecorder.addEvent(advancedMev, touchedView, UIWatcher.getCurrentActivity().getLocalClassName());
            advancedMev.recycle();
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // A touched editor becomes the focused one; otherwise the tree is asked which
                // editor has focus.
                if (mActiveNowElementTree.getTextEditors().contains(touchedView))
                    focusedText = touchedView;
                else
                    focusedText = mActiveNowElementTree.getFocusedTextEditor();
                mTextChangeEventListener.updateFocused(focusedText);

            }
        }

        @Override
        public void onKeyEvent(KeyEvent keyEvent) {
            EventCollector.getInstance().addKeyEvent(keyEvent, null);
        }

        @Override
        public void onPopupShown() {
            mTextChangeEventListener.updateFocused(focusedText);
            isPopupTapped = false;
        }

        @Override
        public void onPopupClose() {
            // A popup that closed without being tapped is assumed to have been dismissed with
            // Back. A Back press is synthesized: a down event at time t and an up event at t+250,
            // both sharing down time t.
            if (!isPopupTapped) {
                final long pressTime = SystemClock.uptimeMillis();
                EventCollector.getInstance().addKeyEvent(new KeyEvent(pressTime, pressTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0), null);
                EventCollector.getInstance().addKeyEvent(new KeyEvent(pressTime, pressTime + 250, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0), null);
            }
        }

        @Override
        public void onTopActivityChange() {
            mTextChangeEventListener.updateFocused(focusedText);
        }

        @Override
        public void onMainActivityClose() {
            mTextChangeEventListener.updateFocused(null);
            mTextChangeEventListener.stop();
        }

        @Override
        public void start() {
            // Collection starts before the text listener is bound to the current editor.
            EventCollector.getInstance().startCollect();
            mTextChangeEventListener.updateFocused(focusedText);

        }

        @Override
        public void stop() {
            // stopCollect returns the recorded script, which is queued to the message sender; this
            // relies on hook having created the sender.
            String actionScript = EventCollector.getInstance().stopCollect();
            mMessageSender.addMessage(NetMessagePreprocessor.makeActionSetMsg(actionScript));
            mTextChangeEventListener.updateFocused(null);

        }
    }

}
