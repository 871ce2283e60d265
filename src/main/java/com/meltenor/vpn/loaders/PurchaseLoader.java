/*
 * Loader that inserts or deletes one purchase row through the content provider on a background
 * thread. The operation type given at construction chooses which.
 */
package com.meltenor.vpn.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.meltenor.database.contracts.PurchaseModelContract;
import com.meltenor.database.converters.PurchaseModelContentValuesConverter;
import com.meltenor.vpn.models.PurchaseModel;

public class PurchaseLoader extends AsyncTaskLoader {
    Context context;
    PurchaseModel purchaseModel;
    int operationType;

    public PurchaseLoader(Context context, PurchaseModel purchaseModel, int operationType) {
        super(context);
        this.context = context;
        this.purchaseModel = purchaseModel;
        this.operationType = operationType;
    }

    @Override
    public Object loadInBackground() {
        // A value other than INSERT or DELETE does nothing, and the result is null in every case.
        switch (operationType) {
            case OperationType.INSERT: {
                PurchaseModelContentValuesConverter contentValuesConverter = new PurchaseModelContentValuesConverter();
                contentValuesConverter.setObjectModel(purchaseModel);
                getContext().getContentResolver().insert(PurchaseModelContract.CONTENT_URI, contentValuesConverter.getContentValues());
                break;
            }
            case OperationType.DELETE: {
                // Deletes every row whose orderId matches this purchase's order id, which is
                // passed as a selection argument.
                getContext().getContentResolver().delete(PurchaseModelContract.CONTENT_URI, "orderId=?", new String[]{purchaseModel.getOrderId()});
                break;
            }

        }
        return null;
    }

    /**
     * These are the codes accepted by the operationType constructor argument.
     */
    public interface OperationType {
        int INSERT = 0;
        int DELETE = 1;
    }
}
