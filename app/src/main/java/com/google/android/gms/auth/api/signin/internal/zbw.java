/*
 * Loader callbacks for the sign-in hub activity. The loader is built from the activity and every
 * current GoogleApiClient. When it finishes, the activity takes its result from two of its own
 * values and closes.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.common.api.GoogleApiClient;

final class zbw implements LoaderManager.LoaderCallbacks<Void> {
    public final SignInHubActivity zba;

    public zbw(SignInHubActivity signInHubActivity, zbv zbv) {
        this.zba = signInHubActivity;
    }

    @Override
    public final void onLoadFinished(Loader<Void> loader, Void data) {
        // setResult has to run before finish, or the result is not returned to the calling
        // activity.
        this.zba.setResult(SignInHubActivity.zba(this.zba), SignInHubActivity.zbb(this.zba));
        this.zba.finish();
    }

    @Override
    public final Loader<Void> onCreateLoader(int id, Bundle args) {
        return new zbc(this.zba, GoogleApiClient.getAllClients());
    }

    @Override
    public final void onLoaderReset(Loader<Void> loader) {
    }
}
