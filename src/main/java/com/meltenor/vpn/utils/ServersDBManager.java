/*
 * Connects the server table in a content provider to callers through LoaderManager callbacks.
 * getAllServers and getServersByPriority start cursor loaders whose rows are turned into
 * ServerModel lists and passed to the ServersDataAccessors callback. putDefaultServers and
 * putLoadedServers start background loaders that delete every row and then apply update
 * operations, taken from the bundled default list or from the last ServerResponse given to
 * setLoadedServerList. The loader ID decides which path runs in onCreateLoader and onLoadFinished.
 * An empty full-table query starts the default-server loader, and a finished loaded-server loader
 * queries the whole table again.
 */
package com.meltenor.vpn.utils;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.rallezo.core.CommonBundleBuilder;
import com.rallezo.tool.core.SystemHelper;
import com.meltenor.database.contracts.ServerModelContract;
import com.meltenor.database.converters.ServerModelCursorConverter;
import com.meltenor.vpn.models.ServerModel;
import com.valtavo.api.models.responses.Server;
import com.valtavo.api.models.responses.ServerResponse;

import java.util.ArrayList;

public class ServersDBManager implements LoaderManager.LoaderCallbacks {
    private Context context;
    private LoaderManager loaderManager;
    private ServersDataAccessors callback;
    private ArrayList<ServerModel> defaultServerList;
    private ServerResponse loadedServerList;

    public static final String PRIORITY = "priority";

    public ServersDBManager(Context context, LoaderManager loaderManager, ArrayList<ServerModel> defaultServerList, ServersDataAccessors callback) {
        this.context = context;
        this.loaderManager = loaderManager;
        this.defaultServerList = defaultServerList;
        this.callback = callback;
    }

    /**
     * initLoader reuses any existing loader with this ID, and forceLoad makes that loader query
     * again.
     */
    public void getAllServers(){
        getLoaderManager().initLoader(LoadersIDs.GET_SERVERS_FROM_DB_LOADER, null, this).forceLoad();
    }

    /**
     * restartLoader throws away the previous loader, so the new priority in the bundle takes
     * effect; onCreateLoader reads it back under PRIORITY.
     */
    public void getServersByPriority(int priority){
        getLoaderManager().restartLoader(LoadersIDs.GET_SERVERS_FROM_DB_BY_PRIORITY_LOADER, new CommonBundleBuilder()
            .putInt(PRIORITY, priority).build(), this).forceLoad();
    }

    /**
     * Does anything only after setLoadedServerList has supplied a response; otherwise it just
     * logs.
     */
    public void putLoadedServers(){

        if (loadedServerList!=null){
            getLoaderManager().restartLoader(LoadersIDs.INSERT_LOADED_SERVERS_LOADER, null, this).forceLoad();
            Log.e("onServersFromDB", " loadedServerList = full");
        }else {
            Log.e("onServersFromDB", " loadedServerList = empty");
        }
    }

    /**
     * Uses initLoader, so later calls reuse the first loader; that loader reads
     * getDefaultServerList when it runs.
     */
    public void putDefaultServers(){
        getLoaderManager().initLoader(LoadersIDs.INSERT_DEFAULT_SERVERS_LOADER,
                null, this).forceLoad();
    }

    public Context getContext() {
        return context;
    }

    public LoaderManager getLoaderManager() {
        return loaderManager;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (getContext() == null) return null;
        if (SystemHelper.getInstance().getContext() == null){
            SystemHelper.getInstance().setContext(context.getApplicationContext());
        }
        switch (id) {

            case LoadersIDs.GET_SERVERS_FROM_DB_LOADER: {
                // Queries the whole table, sorted by country in ascending order.
                return new CursorLoader(getContext(), ServerModelContract.CONTENT_URI,
                        null, null, null, "country ASC");
            }
            case LoadersIDs.INSERT_DEFAULT_SERVERS_LOADER: {
                Log.e("INSERT_DEFAULT_SERVERS", "INSERT_DEFAULT_SERVERS_LOADER");
                return new AsyncTaskLoader(getContext()) {
                    @Override
                    public Object loadInBackground() {
                        ContentProviderOperation.Builder builder = null;
                        try {
                            // Deletes all rows, then builds one update per default server,
                            // selected by dns, that sets category, city, country, dns and region.
                            // applyBatch takes the authority from the content URI. Any exception
                            // is printed, and the loader result is always null.
                            getContext().getContentResolver().delete(ServerModelContract.CONTENT_URI, null, null);
                            ArrayList<ContentProviderOperation> operations = new ArrayList<>(getDefaultServerList().size());
                            for (ServerModel serverModel : getDefaultServerList()) {

                                ContentValues values = new ContentValues();
                                values.put(ServerModelContract.ServerModelColumns.CATEGORY, serverModel.getCategory());
                                values.put(ServerModelContract.ServerModelColumns.CITY, serverModel.getCity());
                                values.put(ServerModelContract.ServerModelColumns.COUNTRY, serverModel.getCountry());
                                values.put(ServerModelContract.ServerModelColumns.DNS, serverModel.getDns());
                                values.put(ServerModelContract.ServerModelColumns.REGION, serverModel.getRegion());

                                builder = ContentProviderOperation.newUpdate(ServerModelContract.CONTENT_URI)
                                        .withSelection("dns = ? AND 1=1", new String[]{serverModel.getDns()})
                                        .withValues(values);
                                operations.add(builder.build());
                            }
                            getContext().getContentResolver().applyBatch(ServerModelContract.CONTENT_URI.getAuthority(), operations);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return null;
                    }
                };
            }

            case LoadersIDs.GET_SERVERS_FROM_DB_BY_PRIORITY_LOADER:
                // Keeps rows whose category is at most the given priority, passed as a string
                // argument; for example, priority 2 keeps categories up to 2.
                return new CursorLoader(getContext(), ServerModelContract.CONTENT_URI,
                        null, "category<= ?", new String[]{String.valueOf(args.getInt(PRIORITY))}, null);


            case LoadersIDs.INSERT_LOADED_SERVERS_LOADER: {
                Log.e("INSERT_LOADED_SERVERS", "INSERT_LOADED_SERVERS_LOADER");
                return new AsyncTaskLoader(getContext()) {
                    @Override
                    public Object loadInBackground() {
                        try {
                            ContentProviderOperation.Builder builder = null;
                            Log.e("delete", String.valueOf(getContext().getContentResolver().delete(ServerModelContract.CONTENT_URI, null, null)));
                            ArrayList<ContentProviderOperation> operations = new ArrayList<>(getLoadedServerList().getData().size());
                            for (Server server : getLoadedServerList().getData()) {
                                ContentValues values = new ContentValues();
                                // Every server in the response gets the same category, the
                                // response level plus one, so level 0 gives 1. dns is stored in
                                // lower case. The selection matches the lower-case name and the
                                // lower-case country, while country is stored as given.
                                values.put(ServerModelContract.ServerModelColumns.CATEGORY, getLoadedServerList().getLevel() + 1);
                                values.put(ServerModelContract.ServerModelColumns.CITY, server.getCity());
                                values.put(ServerModelContract.ServerModelColumns.COUNTRY, server.getCountry());
                                values.put(ServerModelContract.ServerModelColumns.DNS, server.getName().toLowerCase());
                                values.put(ServerModelContract.ServerModelColumns.IP, server.getIp());
                                values.put(ServerModelContract.ServerModelColumns.REGION, server.getRegion());

                                builder = ContentProviderOperation.newUpdate(ServerModelContract.CONTENT_URI)
                                        .withSelection("dns = ? AND country = ? AND 1=1", new String[]{server.getName().toLowerCase(), server.getCountry().toLowerCase()})
                                        .withValues(values);
                                operations.add(builder.build());
                            }
                            getContext().getContentResolver().applyBatch(ServerModelContract.CONTENT_URI.getAuthority(), operations);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return null;
                    }
                };
            }

        }
        return null;
    }



    @SuppressWarnings("ConstantConditions")
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Dispatches on the loader ID; when the default-insert loader finishes, nothing further
        // happens here.
        switch (loader.getId()){
            case LoadersIDs.GET_SERVERS_FROM_DB_LOADER: {
                Cursor cursor = (Cursor) data;
                if (cursor == null) return;
                if (cursor.isClosed()) return;

                // An empty table starts the default-server insert, and the callback is not called
                // for this result.
                if (!cursor.moveToFirst()) {
                    getLoaderManager().initLoader(LoadersIDs.INSERT_DEFAULT_SERVERS_LOADER, null, this).forceLoad();
                    break;
                }

                ServerModelCursorConverter serverModelCursorConverter = new ServerModelCursorConverter();

                ArrayList<ServerModel> serverModels = new ArrayList<>(cursor.getCount());

                // Points the converter at each row in turn, so the list follows the cursor's
                // country order.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    serverModelCursorConverter.setCursor(cursor);
                    serverModels.add(serverModelCursorConverter.getObject());
                }
                DatabaseUtils.logCursor(cursor);
                Log.d(DatabaseUtils.class.getSimpleName(), "----------------------------->");

                callback.onServersFromDB(serverModels);
                break;
            }

            case LoadersIDs.GET_SERVERS_FROM_DB_BY_PRIORITY_LOADER: {
                Cursor cursor = (Cursor) data;
                // A closed or empty cursor gives an empty list, which is still passed to the
                // callback.
                ArrayList<ServerModel> serverModels = new ArrayList<>(cursor.getCount());
                if (!(cursor.isClosed() || !cursor.moveToFirst())) {
                    ServerModelCursorConverter serverModelCursorConverter = new ServerModelCursorConverter();

                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        serverModelCursorConverter.setCursor(cursor);
                        serverModels.add(serverModelCursorConverter.getObject());
                    }
                }
                callback.onServersFromDB(serverModels);
                break;
            }

            case LoadersIDs.INSERT_LOADED_SERVERS_LOADER: {
                // After the loaded servers are written, the whole table is queried again, so the
                // callback receives the new list through the first case above.
                getLoaderManager().restartLoader(LoadersIDs.GET_SERVERS_FROM_DB_LOADER, null, this).forceLoad();
                break;
            }
        }

    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    public ArrayList<ServerModel> getDefaultServerList() {
        return defaultServerList;
    }

    public ServerResponse getLoadedServerList() {
        return loadedServerList;
    }

    public void setLoadedServerList(ServerResponse loadedServerList) {
        this.loadedServerList = loadedServerList;
    }

    /**
     * Loader IDs under the shared LoaderManager; they must stay distinct from any other loaders
     * registered on the same manager.
     */
    public interface LoadersIDs {
        int GET_SERVERS_FROM_DB_LOADER = 1;
        int INSERT_DEFAULT_SERVERS_LOADER = 2;
        int GET_SERVERS_FROM_DB_BY_PRIORITY_LOADER = 3;
        int INSERT_LOADED_SERVERS_LOADER = 4;
    }

    /**
     * Receives the server lists from both query paths, full table and by priority.
     */
    public interface ServersDataAccessors {

        void onServersFromDB(ArrayList<ServerModel> servers);
    }
}
