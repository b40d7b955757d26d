package com.google.android.gms.fitness;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for play-services-fitness' FitnessOptions (not served by any registry): the data types
 * an app wants to read, as the sign-in scope it needs (GoogleSignIn.hasPermissions checks an
 * account for it), and the account a fitness client works for.
 */
public final class FitnessOptions implements GoogleSignInOptionsExtension, Api.ApiOptions.HasGoogleSignInAccountOptions {

    private static final String SCOPE_ACTIVITY_READ = "https://www.googleapis.com/auth/fitness.activity.read";

    private final List<DataType> dataTypes;
    private final GoogleSignInAccount account;

    private FitnessOptions(List<DataType> dataTypes, GoogleSignInAccount account) {
        this.dataTypes = dataTypes;
        this.account = account;
    }

    public static Builder builder() {
        return new Builder();
    }

    FitnessOptions withAccount(GoogleSignInAccount account) {
        return new FitnessOptions(dataTypes, account);
    }

    @Override
    public int getExtensionType() {
        return FITNESS;
    }

    @Override
    public Bundle toBundle() {
        return new Bundle();
    }

    /**
     * Both step types are activity data, read with the activity scope.
     */
    @Override
    public List<Scope> getImpliedScopes() {
        List<Scope> scopes = new ArrayList<>();
        if (!dataTypes.isEmpty()) {
            scopes.add(new Scope(SCOPE_ACTIVITY_READ));
        }
        return scopes;
    }

    @Override
    public GoogleSignInAccount getGoogleSignInAccount() {
        return account;
    }

    public static final class Builder {

        private final List<DataType> dataTypes = new ArrayList<>();

        public Builder addDataType(DataType dataType) {
            dataTypes.add(dataType);
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(dataTypes, null);
        }
    }
}
