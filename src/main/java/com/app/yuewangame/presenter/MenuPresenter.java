/*
 * Loads the menu configuration through AppController and, once it loads without an error, loads
 * the games list. The games request is started from the menu callback, so one successful
 * loadMenuConfig leads to two requests and two requestDataFinish calls. loadGames can also be
 * called on its own.
 */
package com.app.yuewangame.presenter;

import android.text.TextUtils;

import com.app.controller.ApiController;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.GamesP;
import com.app.model.protocol.MenuConfigP;
import com.app.model.protocol.UserP;
import com.app.yuewangame.iview.FindView;

public class MenuPresenter extends BasePresenter {

    /**
     * Rebuilt on every loadMenuConfig, unlike gamesCallback, which is built once.
     */
    private DataCallback<MenuConfigP> menuCallback;
    private DataCallback<UserP> userCallback = null;
    private DataCallback<GamesP> gamesCallback = null;
    private ApiController controller;
    private FindView view;

    public MenuPresenter(FindView view) {
        this.view = view;
        this.controller = AppController.getInstance();
    }

    public void loadMenuConfig() {
        initMenuCallback();
        controller.getMenuConfig(menuCallback);
    }

    private void initMenuCallback() {
        menuCallback = new DataCallback<MenuConfigP>() {
            @Override
            public void dataCallback(MenuConfigP object) {
                handleMenuConfig(object);
            }

            void handleMenuConfig(MenuConfigP menuConfigP) {
                if (checkCallbackData(menuConfigP, false)) {
                    if (menuConfigP != null && menuConfigP.isErrorNone()) {
                        view.onMenuConfigLoaded(menuConfigP);
                        // Games load only after the config has reached the view, so a failed
                        // config also skips games.
                        loadGames();
                    }
                    // Runs right after the games request starts, before the games arrive; the
                    // games callback calls it again.
                    view.requestDataFinish();
                }
            }
        };
    }

    public void loadGames() {
        initGamesCallback();
        // The fixed argument 3 and a null page are passed.
        controller.loadGames(3, null, gamesCallback);
    }

    private void initGamesCallback() {
        if (gamesCallback == null) {
            gamesCallback = new DataCallback<GamesP>() {
                @Override
                public void dataCallback(GamesP object) {
                    handleGames(object);
                }

                void handleGames(GamesP object) {
                    if (checkCallbackData(object, false)) {
                        if (object.isErrorNone()) {
                            view.onGamesLoaded(object);
                        } else {
                            if (!TextUtils.isEmpty(object.getError_reason())) {
                                view.requestDataFail(object.getError_reason());
                            }
                        }
                    }
                    // This sits outside the checkCallbackData branch, so it runs even for a
                    // rejected response.
                    view.requestDataFinish();
                }
            };
        }
    }

    @Override
    public BaseView getView() {
        return this.view;
    }


}
