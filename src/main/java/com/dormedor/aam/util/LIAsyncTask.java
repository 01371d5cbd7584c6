/*
 * AsyncTask base that can show a modal progress dialog with the loading string while the task
 * runs, and dismiss it when the task finishes or is cancelled. The dialog appears in onPreExecute
 * only if showDialog is true and a context is set. Those fields therefore have to be stored before
 * execution, through the setters or the execute(context, showDialog, ...) overload. The get
 * overloads also store them before blocking on the result. Subclasses that override onPostExecute
 * or onCancelled need to call super for the dialog to be dismissed.
 */
package com.dormedor.aam.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dormedor.aam.R;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class LIAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private ProgressDialog _dialog;
    private boolean _showDialog = false;
    private Context _context;

    @Override
    protected void onPreExecute() {
        // Both conditions are needed; with showDialog true but no context, the task runs without a
        // dialog.
        if (_showDialog && _context != null) {
            _dialog = ProgressDialog.show(_context, null, _context.getString(R.string.loading));
        }
    }

    public boolean is_showDialog() {
        return _showDialog;
    }

    public void set_showDialog(boolean _showDialog) {
        this._showDialog = _showDialog;
    }

    public Context get_context() {
        return _context;
    }

    public void set_context(Context _context) {
        this._context = _context;
    }

    @Override
    protected void onPostExecute(Result arg0) {
        // _dialog stays null when no dialog was shown, so this check also covers tasks started
        // without one.
        if (_dialog != null) {
            _dialog.dismiss();
        }

    }

    /**
     * A cancelled task gets no onPostExecute, so the dialog is dismissed here.
     */
    @Override
    protected void onCancelled() {
        if (_dialog != null) {
            _dialog.dismiss();
        }
    }

    public final Result get(Context context, boolean showDialog, long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        _context = context;
        _showDialog = showDialog;
        // Waits at most timeout in the given unit and throws TimeoutException if no result arrives
        // by then.
        return get(timeout, unit);
    }

    public final Result get(Context context, boolean showDialog) throws InterruptedException, ExecutionException {
        _context = context;
        _showDialog = showDialog;
        return get();
    }

    @SuppressWarnings("unchecked")
    public final AsyncTask<Params, Progress, Result> execute(Context context, boolean showDialog, Params... params) {
        _context = context;
        _showDialog = showDialog;
        // The settings are stored before super.execute because execute calls onPreExecute
        // synchronously on the calling thread, and onPreExecute reads them.
        return super.execute(params);
    }
}
