package com.google.android.gms.internal.fitness;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.fitness.FitnessOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in for the play-services-fitness internal class the tree's GoalsClient names (not served
 * by any registry): zzew is the goals Api a GoalsClient is bound to. No fitness service can be
 * reached here, so the client the Api builds never connects (every query of it answers false, 0 or
 * null); the goals calls are answered by zzdg.
 */
public final class zzab {

    static final Api.AbstractClientBuilder<Api.Client, FitnessOptions> UNCONNECTED_CLIENT_BUILDER =
            new Api.AbstractClientBuilder<Api.Client, FitnessOptions>() {
                @Override
                public Api.Client buildClient(Context context, Looper looper, ClientSettings settings, FitnessOptions options,
                                              ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
                    return (Api.Client) Proxy.newProxyInstance(Api.Client.class.getClassLoader(),
                            new Class<?>[]{Api.Client.class}, new InvocationHandler() {
                                @Override
                                public Object invoke(Object proxy, Method method, Object[] args) {
                                    Class<?> type = method.getReturnType();
                                    if (type == boolean.class) {
                                        return false;
                                    }
                                    if (type == int.class) {
                                        return 0;
                                    }
                                    if (method.getName().equals("hashCode")) {
                                        return System.identityHashCode(proxy);
                                    }
                                    if (method.getName().equals("equals")) {
                                        return proxy == args[0];
                                    }
                                    return null;
                                }
                            });
                }
            };

    public static final Api<FitnessOptions> zzew = new Api<>("Fitness.GOALS_CLIENT",
            UNCONNECTED_CLIENT_BUILDER, new Api.ClientKey<Api.Client>());

    private zzab() {
    }
}
