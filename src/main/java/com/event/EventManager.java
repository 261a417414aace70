/*
 * Relays seat changes from the room channel to any number of pages or other objects. The single
 * instance subscribes itself to the default EventBus when it is first created. onAgroaMsg filters
 * the messages, and notifySeatUpdate takes a snapshot from liveObservers and calls each observer
 * outside the lock. Observers are held weakly, and liveObservers prunes collected ones and
 * finishing or destroyed Activities on every notification.
 */
package com.event;

import android.app.Activity;

import com.app.listener.LiveSeatListener;
import com.app.model.protocol.bean.AgroaMsg;
import com.app.model.protocol.bean.LiveSeatB;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 房间事件的观察者登记处，进程里只有一份。它在 EventBus 上收房间频道的消息（AgroaMsg），
 * 座位变了（modifyseat，带 seatInfo）时把新的座位交给每个登记过的观察者的 onSeatUpdate(LiveSeatB)：
 * 观察者实现了 LiveSeatListener 就直接调用，否则调用它自己声明的同名公开方法（如发起 PK 的页面）。
 * 观察者只被弱引用，页面关掉（finishing 或 destroyed）后自动去掉，不用注销
 */
public class EventManager {
    private static EventManager instance = null;

    private final List<WeakReference<Object>> observers = new ArrayList<>();

    private EventManager() {
    }

    /**
     * Synchronized, so EventBus registration happens exactly once, on the instance that is
     * created.
     */
    public static synchronized EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
            EventBus.getDefault().register(instance);
        }
        return instance;
    }

    /** 登记一个观察者；已登记的不重复 */
    public synchronized void register(Object observer) {
        if (observer == null) {
            return;
        }
        // Duplicates are found by identity, not by equals; dead references are left here and
        // pruned later by liveObservers.
        for (WeakReference<Object> reference : observers) {
            if (reference.get() == observer) {
                return;
            }
        }
        observers.add(new WeakReference<>(observer));
    }

    /** 房间频道的消息 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAgroaMsg(AgroaMsg msg) {
        // Comparing from the constant's side means a message with a null action is simply ignored.
        if (msg != null && AgroaMsg.ActionType.MODIFYRSEAT.getVelue().equals(msg.action) && msg.seatInfo != null) {
            notifySeatUpdate(msg.seatInfo);
        }
    }

    private void notifySeatUpdate(LiveSeatB seat) {
        // Iterates a copy, so an observer that registers others during its callback does not touch
        // the list being walked.
        for (Object observer : liveObservers()) {
            if (observer instanceof LiveSeatListener) {
                ((LiveSeatListener) observer).onSeatUpdate(seat);
                continue;
            }
            try {
                // getMethod finds only public methods, inherited ones included, whose single
                // parameter type is exactly LiveSeatB.
                Method method = observer.getClass().getMethod("onSeatUpdate", LiveSeatB.class);
                method.invoke(observer, seat);
            } catch (NoSuchMethodException | IllegalAccessException e) {
                // 这个观察者不关心座位
            } catch (InvocationTargetException e) {
                // Unwraps the observer's own exception: a RuntimeException is rethrown unchanged
                // and anything else is wrapped, and in both cases the remaining observers are not
                // notified.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new IllegalStateException(cause);
            }
        }
    }

    /** 还活着的观察者（顺带去掉已回收或已关掉的页面） */
    private synchronized List<Object> liveObservers() {
        List<Object> live = new ArrayList<>();
        Iterator<WeakReference<Object>> iterator = observers.iterator();
        while (iterator.hasNext()) {
            Object observer = iterator.next().get();
            // A page that is still referenced but is finishing or destroyed counts as gone and is
            // dropped for good.
            if (observer == null || (observer instanceof Activity && (((Activity) observer).isFinishing()
                    || ((Activity) observer).isDestroyed()))) {
                iterator.remove();
            } else {
                live.add(observer);
            }
        }
        return live;
    }
}
