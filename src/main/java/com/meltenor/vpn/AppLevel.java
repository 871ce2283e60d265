/*
 * Turns a server response into the app's access level and applies it. The response level (0 free,
 * 1 registered, 2 bought) is stored as a server priority in preferences, together with the host,
 * URLs, SKU list and stealth flag. The fragment's views and the Launcher's header are then
 * switched to match. connectToVPN later reads that stored priority, falling back to free while the
 * privacy policy is not accepted in Hawk, and either builds account credentials or picks a random
 * server. The context must be a Launcher, since many methods cast it, and server lists are written
 * through ServersDBManager with this object as the accessor that receives onServersFromDB.
 */
package com.meltenor.vpn;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.rallezo.tool.core.Crypto;
import com.rallezo.tool.core.Preferences;
import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;
import com.meltenor.vpn.account.User;
import com.meltenor.vpn.dialogs.InfoDialog;
import com.meltenor.vpn.fragments.PostAuthorizationFragment;
import com.meltenor.vpn.models.ServerModel;
import com.meltenor.vpn.services.AppResultReceiver;
import com.meltenor.vpn.services.SendPurchaseService;
import com.meltenor.vpn.utils.Logger;
import com.meltenor.vpn.utils.ServersDBManager;
import com.meltenor.vpn.utils.Utils;
import com.valtavo.api.models.responses.ServerResponse;

import java.util.ArrayList;

/**
 * Определяет уровень(версия) приложения(FREE, AUTHORIZED, BOUGHT) и в зависимости от уровня ограничивает возможности
 * пользователя
 */
public class AppLevel implements ServersDBManager.ServersDataAccessors {
    /**
     * Fragment whose view fields (status title, account button, ad, stealth toggle, email, server
     * name) are dereferenced directly, so they must exist before these methods run.
     */
    private PostAuthorizationFragment fragment;
    public Preferences preferences;
    private Context context;

    public AppLevel(Context context, PostAuthorizationFragment fragment) {
        // Store named after Launcher's simple class name; the SERVER_PRIORITY written into it is
        // what connectToVPN reads later.
        preferences = new Preferences(context, Launcher.class.getSimpleName());
        this.fragment = fragment;
        this.context = context;
    }

    // Проверяет уровень доступа, связать по разным соединениям
    // результат:
    //
    // 0 - Незарегистрированный
    //
    // 1 - Зарегистрированный
    //
    // 2 - Оплаченый
    public void getAccessByLevelAfterResponse(ServerResponse response) {

        // Maps the response level (0, 1 or 2 from Constants) to a stored priority, then shows that
        // level's dialog and view set; any other level value stores and changes nothing.
        switch (response.getLevel()) {
            case Constants.LEVEL_FREE:
                preferences.putInt(Constants.SERVER_PRIORITY, Utils.Constants.Priorities.FREE_PRIORITY);
                Logger.log("LEVEL_FREE");
                initFreeViews();
                break;

            case Constants.LEVEL_REGISTRATION:
                preferences.putInt(Constants.SERVER_PRIORITY, Utils.Constants.Priorities.AUTHORIZED_PRIORITY);
                //Выводим Info Dialog с сообщением, только в первый раз
                showDialogMessage(response.getMessage(), Constants.AUTHORIZED_PRIORITY_FIRST_LAUNCH,
                        R.string.country_info_text);
                Logger.log("LEVEL_REGISTRATION");
                initAuthViews();
                break;

            case Constants.LEVEL_BOUGHT:
                preferences.putInt(Constants.SERVER_PRIORITY, Utils.Constants.Priorities.BOUGHT_PRIORITY);
                //Выводим Info Dialog с сообщением, только в первый раз
                showDialogMessage(response.getMessage(), Constants.BOUGHT_PRIORITY_FIRST_LAUNCH,
                        R.string.billing_info_text);
                Logger.log("LEVEL_BOUGHT");
                initBoughtViews();
                break;
        }
    }

    /**
     * Persists the per-response settings before using them: the buy-button text and payment URL
     * read further down are the values stored at the top here, and SHOW_STEALTH_MODE is what
     * initAuthViews reads later.
     */
    public void setChangesAfterResponse(ServerResponse response) {
        preferences.putString(Utils.Constants.HOST_SHARED, response.getHost());
        preferences.putString(Utils.Constants.BUTTON_BUY_TEXT, response.getButtonBuyText());
        preferences.putString(Utils.Constants.REDIRECT, response.getRedirect());
        preferences.putString(Utils.Constants.URL_TASK, response.getUrlTask());
        preferences.putString(Utils.Constants.URL_PAYMENT, response.getPaymentUrl());
        preferences.putInt(Constants.SHOW_STEALTH_MODE, response.getShowStealthMode());

        //Сохраняем список покупок с сервера
        ArrayList<String> skuArray = response.getSkuArray();
        Log.e("saveSkuArray", skuArray.toString());

        saveSkuArray(skuArray);

        //Сохраняем текущий тип на Аккаунте
        User.setLevel(response.getLevel(), AccountManager.get(context));

        //Обновляем поля в Посл. Авторизация
        fragment.statusTitle.setText(response.getStatusMessage());

        // With the policy accepted, the account button shows the server's buy text, falling back
        // to my_acc_title when none is stored; otherwise it shows the registration title.
        if (Hawk.get(Constants.PRIVACY_POLICY_ACCEPTED, false)) {
            fragment.myAccount.setText(preferences.getString(Utils.Constants.BUTTON_BUY_TEXT,
                    context.getResources().getString(R.string.my_acc_title)));
        } else {
            fragment.myAccount.setText(R.string.registration_title);
        }

        //Заполняем БД Серверов с сервера
        insertServers(response);

        // Starts the purchase sender with the payment URL saved above, then tells the user the
        // server list was refreshed.
        startSendPurchaseService((Launcher) context, preferences);
        Toast.makeText(context, context.getResources().getString(R.string.update_servers), Toast.LENGTH_SHORT).show();
    }

    /**
     * Picks one of three outcomes from the prefTag flag: flag unset with a non-empty message shows
     * the server message in a blue dialog; flag set shows the fixed resource text; flag unset with
     * a null or empty message shows nothing. For example, flag unset and message "Hi" shows "Hi".
     */
    public void showDialogMessage(String message, String prefTag, int textResources) {
        //Выводим Info Dialog с сообщением от сервера, только в первый раз
        if (!preferences.getBoolean(prefTag) && message != null && !message.isEmpty()) {
            showMessage(message);
            //Выводим Info Dialog с текстом из ресурсов
        } else if (preferences.getBoolean(prefTag)) {
            InfoDialog infoDialog = new InfoDialog(context);
            infoDialog.setText(context.getResources().getString(textResources));
            infoDialog.show();

        }
    }

    public void insertServers(ServerResponse response) {
        // A fresh manager starting from an empty list; setLoadedServerList takes the servers from
        // the response and putLoadedServers writes them.
        ServersDBManager serversDBManager = new ServersDBManager(context, ((Launcher) context).getLoaderManager(), new ArrayList<ServerModel>(), this);
        serversDBManager.setLoadedServerList(response);
        serversDBManager.putLoadedServers();
    }

    public void showMessage(String message) {
        InfoDialog infoDialog = new InfoDialog(context);
        infoDialog.setColor(context.getResources().getColor(R.color.blue_color));
        infoDialog.setText(message);
        infoDialog.show();
    }

    /**
     * Вызывается когда сервера(ServerModel) получены из Базы
     *
     * @param serverList Список Серверов полученный из Базы
     */
    @Override
    public void onServersFromDB(ArrayList<ServerModel> serverList) {
        // Forwards the list read from the database to the Launcher so its server list matches it.
        Log.e("onServersFromDB", "AppLevel");
        Log.e("onServersFromDB", serverList.toString());
        ((Launcher) context).updateServerList(serverList);
    }


    public void startSendPurchaseService(Activity currentActivity, Preferences preferences) {
        //Стартуем SendPurchaseService
        Intent intent = new Intent(currentActivity.getApplicationContext(), SendPurchaseService.class);
        // The SEND_PURCHASE tag under INTENT_TAG tells the service which action to run, alongside
        // the stored payment URL.
        intent.putExtra(Utils.Constants.URL_PAYMENT, preferences.getString(Utils.Constants.URL_PAYMENT));
        intent.putExtra(Constants.INTENT_TAG, Constants.SEND_PURCHASE);
        currentActivity.startService(intent);
    }

    public void connectToVPN() {
        // Priority defaults to free when none is stored and is forced to free while the policy is
        // not accepted, so such a user never reaches the credential paths below.
        int priority = preferences.getInt(Constants.SERVER_PRIORITY, Utils.Constants.Priorities.FREE_PRIORITY);
        if (!Hawk.get(Constants.PRIVACY_POLICY_ACCEPTED, false)) {
            priority = Utils.Constants.Priorities.FREE_PRIORITY;
        }

        Log.e("AppLevel", "connectToVPN(), priority: " + priority);
        switch (priority) {
            case Utils.Constants.Priorities.FREE_PRIORITY:
                // Free path uses no account: UDP port, a random server whose name is shown, then
                // the free first-launch flag is cleared.
                preferences.putBoolean(PostAuthorizationFragment.FIRST_CONNECTION, false);
                ((Launcher) context).setCurrentPort(Launcher.UDP_PORT);

                fragment.serverName.setText(((Launcher) context).randomConnect());

                if(!preferences.getBoolean(Constants.FREE_PRIORITY_FIRST_LAUNCH)){
                }
                preferences.putBoolean(Constants.FREE_PRIORITY_FIRST_LAUNCH, false);
                break;
            case Utils.Constants.Priorities.AUTHORIZED_PRIORITY:
                // Connects only when the authorized first-launch flag is unset; otherwise the
                // drawer opens so the user can choose a server.
                if (!preferences.getBoolean(Constants.AUTHORIZED_PRIORITY_FIRST_LAUNCH)) {
                    try {
                        preferences.putBoolean(PostAuthorizationFragment.FIRST_CONNECTION, false);
                        // User name is the login plus SUFFIX_AUTH and the password is md5 of
                        // md5(login) followed by the login; login user1 gives user1@TRYNET and
                        // md5(md5("user1") + "user1").
                        String currentlogin = User.getUser(AccountManager.get(context)).getUsername();
                        ((Launcher) context).setUserName(currentlogin + Constants.SUFFIX_AUTH);
                        //add user's choosen dns,
                        ((Launcher) context).setCurrentServerDNS(preferences.getString(Constants.DNS));
                        ((Launcher) context).setPassword(Crypto.md5(Crypto.md5(currentlogin) + currentlogin));
                        Log.e("AppLevel", "connectToVpn: Launcher.connect(): " + ((Launcher) context).connect());
                    } catch (java.lang.NullPointerException e) {
                        // нет аккаунта — продолжаем без подключения
                    }
                } else {
                    serverNotChosen();
                }
                // Runs after either branch; the email is filled in only when an account exists.
                User user = User.getUser(AccountManager.get(context));
                if (user != null)
                    fragment.userEmail.setText(user.getEmail());
                break;
            case Utils.Constants.Priorities.BOUGHT_PRIORITY:
                if (!preferences.getBoolean(Constants.BOUGHT_PRIORITY_FIRST_LAUNCH)) {
                    preferences.putBoolean(PostAuthorizationFragment.FIRST_CONNECTION, false);
                    try {
                        // Same derivation as the authorized path but with SUFFIX_BOUGHT, so login
                        // user1 becomes user1@TRUENET.
                        String currentlogin = User.getUser(AccountManager.get(context)).getUsername();
                        ((Launcher) context).setUserName(currentlogin + Constants.SUFFIX_BOUGHT);
                        //add user's choosen dns,
                        ((Launcher) context).setCurrentServerDNS(preferences.getString(Constants.DNS));
                        ((Launcher) context).setPassword(Crypto.md5(Crypto.md5(currentlogin) + currentlogin));
                        ((Launcher) context).connect();
                    } catch (java.lang.NullPointerException e) {
                        // нет аккаунта — продолжаем без подключения
                    }
                } else {
                    serverNotChosen();
                }

                // Cleared after either branch, so a later call at bought priority takes the
                // connect branch instead of opening the drawer.
                preferences.putBoolean(Constants.BOUGHT_PRIORITY_FIRST_LAUNCH, false);
                user = User.getUser(AccountManager.get(context));
                if (user != null)
                    fragment.userEmail.setText(user.getEmail());
                break;
        }
    }
    public void disconnectFromVPN(AppResultReceiver resultReceiver) {
         // Delegates to disconnectVPN with the context cast to Launcher.
         disconnectVPN(((Launcher) context));
    }

    /**
     * Used by connectToVPN instead of connecting: opens the drawer and hides the fragment's
     * connection states.
     */
    public void serverNotChosen() {
        ((Launcher) context).openDrawer();
        fragment.hideConnectionStates();
    }

    public void disconnectVPN(Launcher launcher) {
        // A null launcher is ignored.
        if (launcher != null) {
            launcher.disconnect();
        }
    }

    /**
     * Сохраняет список SKU
     */
    public void saveSkuArray(ArrayList<String> skuArray) {
        Gson gson = new Gson();
        // Stored as a JSON array string, e.g. ["sku1","sku2"], under the SKU key, so readers must
        // parse it back as JSON.
        String sku = gson.toJson(skuArray);
        preferences.putString(Utils.Constants.SKU, sku);
    }

    // level — значение SERVER_PRIORITY (1 - FREE, 2 - Auth, 3 - Bought)
    public void initAppLevelViews(int level) {
        // Applies a view set from a stored priority rather than a response level; values outside
        // the three priorities change nothing.
        switch (level) {
            case Utils.Constants.Priorities.FREE_PRIORITY:
                initFreeViews();
                break;

            case Utils.Constants.Priorities.AUTHORIZED_PRIORITY:
                initAuthViews();
                break;

            case Utils.Constants.Priorities.BOUGHT_PRIORITY:
                initBoughtViews();
                break;
        }
    }

    //Инициализируем Views для FREE-версии которые абсолютно одинаковы во всех разделах приложения
    // и не меняются по мере перехода из одного раздела в другой
    private void initFreeViews() {
        // Free: stealth toggle hidden, ad shown, header switched to its free-disabled state.
        fragment.deepHide.setVisibility(View.GONE);
        fragment.adView.setVisibility(View.VISIBLE);
        ((Launcher) context).headerViewFreePriorityDisable();
    }

    //Инициализируем Views для Auth-версии которые абсолютно одинаковы во всех разделах приложения
    // и не меняются по мере перехода из одного раздела в другой
    private void initAuthViews() {
        // Stealth toggle follows SHOW_STEALTH_MODE from the last saved response: hidden for 0 or
        // when never saved, shown for any other value.
        int mode = preferences.getInt(Constants.SHOW_STEALTH_MODE, 0);
        if (mode == 0)
            fragment.deepHide.setVisibility(View.GONE);
        else
            fragment.deepHide.setVisibility(View.VISIBLE);

        fragment.adView.setVisibility(View.VISIBLE);
        ((Launcher) context).headerViewsEnable();
    }

    //Инициализируем Views для Bought-версии которые абсолютно одинаковы во всех разделах приложения
    // и не меняются по мере перехода из одного раздела в другой
    private void initBoughtViews() {
        // Bought: stealth toggle shown and ad hidden.
        fragment.deepHide.setVisibility(View.VISIBLE);
        fragment.adView.setVisibility(View.GONE);
        ((Launcher) context).headerViewsEnable();
    }
}
