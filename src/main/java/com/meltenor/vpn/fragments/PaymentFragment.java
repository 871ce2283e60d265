/*
 * Lists in-app products and starts a purchase when one is tapped. initContent loads the account
 * user and passes the SKU id list from createSkuList to the base-class billing helper. Given an
 * Inventory, initPaymentAdapter keeps only the ids the store resolves, fills the list and swaps
 * the progress view for the content. A tap calls onPurchase and locks further taps and the back
 * button until purchaseSuccess or purchaseFailed clears both flags. On success, the purchase goes
 * to AppsFlyer and to SendPurchaseService.
 */
package com.meltenor.vpn.fragments;

import android.accounts.AccountManager;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rallezo.tool.core.Preferences;
import com.rallezo.tool.fragments.CompositeFragmentManager;
import com.meltenor.vpn.Constants;
import com.meltenor.vpn.Launcher;
import com.meltenor.vpn.R;
import com.meltenor.vpn.account.User;
import com.meltenor.vpn.adapters.PaymentAdapter;
import com.meltenor.vpn.models.PurchaseModel;
import com.meltenor.vpn.services.SendPurchaseService;
import com.meltenor.vpn.utils.AppsFlyerHelper;
import com.meltenor.vpn.utils.DatabaseUtils;
import com.meltenor.vpn.utils.Utils;

import java.util.ArrayList;

import ua.rallezo.fragment.AbstractPaymentFragment;
import ua.rallezo.in_app_billing.Inventory;
import ua.rallezo.in_app_billing.Purchase;
import ua.rallezo.in_app_billing.SkuDetails;

public class PaymentFragment extends AbstractPaymentFragment implements AdapterView.OnItemClickListener {

    private ListView listViewPurchases;
    private PaymentAdapter paymentAdapter;

    private Preferences preferences;
    private User user;
    /**
     * Taps on the list start a purchase only while this is true; it is false from a started
     * purchase until success or failure is reported.
     */
    private boolean isPlayMarketDialogLoad = true;
    /**
     * True from a tap that starts a purchase until purchaseSuccess or purchaseFailed.
     */
    public boolean isBlockedBackButton = false;
    private Purchase purchase;
    private RelativeLayout progressContainer;
    private LinearLayout mainContainer;
    private SkuDetails selectedSkuDetails;
    /**
     * The fallback ids are appended in createSkuList; dynamicSkuArray holds ids parsed from
     * preferences and may be replaced by null there.
     */
    ArrayList<String> defaultSkuArray = new ArrayList<String>();
    ArrayList<String> dynamicSkuArray = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new Preferences(getActivity(), Launcher.class.getSimpleName());
    }

    @Override
    protected int getHeaderIconsPolicy() {
        return 0;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onResume() {
        super.onResume();
        ((Launcher) getActivity()).headerViewsDisable();
        CompositeFragmentManager fm = ((Launcher) getActivity()).getCompositeFragmentManager();
        for(int entry = 0; entry < fm.manager.getBackStackEntryCount(); entry++){
            Log.i("FragmentManager", "Found fragment: " + fm.manager.getBackStackEntryAt(entry).getName());
        }
        // Finds the banner by its class-name tag; removeFragment does nothing when no banner is
        // found.
        removeFragment(((Launcher) getActivity()).getCompositeFragmentManager().manager.findFragmentByTag(BannerFragment.class.getSimpleName()));
    }

    @Override
    protected int getPaymentLayoutId() {
        return R.layout.fragment_payment;
    }

    @Override
    protected void initPaymentAdapter(Inventory inventory) {

        ArrayList<SkuDetails> skuDetailses = new ArrayList<>();
        // Makes the same choice as createSkuList, so the ids looked up match the ones given to the
        // billing helper; a null or empty dynamic list means the four defaults.
        if (dynamicSkuArray!=null&&dynamicSkuArray.size()>0){
            skuFromArray(inventory, skuDetailses, dynamicSkuArray);
        } else {
            skuFromArray(inventory, skuDetailses, defaultSkuArray);
        }

        // When no id resolves, no adapter is set and the list stays empty, but the progress view
        // is still hidden below.
        if (skuDetailses.size()>0) {
            // Skips the adapter if the fragment is no longer attached to an activity.
            if (getActivity()!=null) {
                paymentAdapter = new PaymentAdapter(getActivity(), R.layout.item_payment_list, skuDetailses);
                listViewPurchases.setAdapter(paymentAdapter);
            }
        }
        stopProgress();
    }

    private void skuFromArray(Inventory inventory, ArrayList<SkuDetails> skuDetailses, ArrayList<String> skuArray) {
        for (String item : skuArray) {
            // Ids unknown to the inventory give null and are dropped, so the list keeps the array
            // order minus any misses.
            SkuDetails skuDetail = inventory.getSkuDetails(item);
            if (skuDetail!=null) {
                skuDetailses.add(skuDetail);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isPlayMarketDialogLoad){
            // The position indexes the same list the adapter was built from in initPaymentAdapter.
            SkuDetails skuDetails = ((PaymentAdapter) listViewPurchases.getAdapter()).getItem(position);
            // Both a username and a SKU are needed; otherwise a toast is shown and no flag
            // changes, so the user can tap again.
            if ((user!=null&&user.getUsername()!=null)&&(skuDetails!=null&&skuDetails.getSku()!=null)) {
                onPurchase(skuDetails.getSku(), user.getUsername());
                // Kept so purchaseSuccess can pass the chosen product's details to AppsFlyer.
                selectedSkuDetails = skuDetails;
                isPlayMarketDialogLoad = false;
                isBlockedBackButton = true;
            } else {Toast.makeText(getActivity(), R.string.permissions_denied, Toast.LENGTH_SHORT).show(); }
        }
    }

    @Override
    protected void purchaseSuccess(Purchase purchase) {
        this.purchase = purchase;
        isPlayMarketDialogLoad=true;
        AppsFlyerHelper.sendPurchase(getActivity(),selectedSkuDetails);
        // The purchase is wrapped in a PurchaseModel, which travels as an intent extra to the
        // service.
        startSendPurchaseService(new PurchaseModel(purchase));
        isBlockedBackButton = false;
    }

    @Override
    protected void purchaseFailed(String sku) {
        isPlayMarketDialogLoad = true;
        isBlockedBackButton = false;
    }

    @Override
    protected void initViews(View fragmentView) {
        listViewPurchases = fragmentView.findViewById(R.id.purchases_list_view);
        mainContainer = fragmentView.findViewById(R.id.main_container);
        progressContainer = fragmentView.findViewById(R.id.progress_container);

    }

    @Override
    protected void initListeners(View fragmentView) {
        super.initListeners(fragmentView);
        listViewPurchases.setOnItemClickListener(this);
    }

    @Override
    protected void initContent() {
        super.initContent();
        // Can leave user null or without a username, and onItemClick checks for both.
        user = User.getUser(AccountManager.get(getActivity()));
        initPurchaseHelper(createSkuList(), "YOUR_BASE64_ENCODED_PUBLIC_KEY");
    }

    private ArrayList<String> createSkuList() {
        ArrayList <String> skuList = null;
        // The stored string can parse to null or to an empty list; both cases fall back to the
        // defaults below.
        dynamicSkuArray = DatabaseUtils.getSkuArray(preferences.getString(Utils.Constants.SKU));
        defaultSkuArray.add("action_365d");
        defaultSkuArray.add("sale_183d");
        defaultSkuArray.add("action_92d");
        defaultSkuArray.add("sale_031d");


        // For example, a stored value that parses to two ids makes those two the requested list;
        // null or an empty list gives the four default ids.
        if (dynamicSkuArray!=null){
            if (dynamicSkuArray.size()>0){
                Log.e("dynamicSkuArray","dynamicSkuArray");
                skuList = dynamicSkuArray;
            } else {
                Log.e("defaultSkuArray","defaultSkuArray");
                skuList = defaultSkuArray;
            }
        } else {
            Log.e("defaultSkuArray","defaultSkuArray");
            skuList = defaultSkuArray;
        }
        return skuList;
    }

    void stopProgress() {
        progressContainer.setVisibility(View.GONE);
        mainContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Removes the fragment through the composite manager, then pops the back stack through the
     * base class.
     */
    void removeFragment(Fragment fragment){
        if (fragment != null) {
            ((Launcher) getActivity()).getCompositeFragmentManager().manager.beginTransaction().remove(fragment).commit();
            popBack();
        }
    }

    void startSendPurchaseService(PurchaseModel purchase){
        // The service gets the stored payment URL, the INSERT_PURCHASE operation tag and the
        // purchase model as extras.
        Intent intentService = new Intent(getActivity().getApplicationContext(),SendPurchaseService.class);
        intentService.putExtra(Utils.Constants.URL_PAYMENT,preferences.getString(Utils.Constants.URL_PAYMENT));
        intentService.putExtra(Constants.INTENT_TAG,Constants.INSERT_PURCHASE);
        intentService.putExtra(Constants.PURCHASE_TAG, purchase);
        getActivity().startService(intentService);
    }


}
