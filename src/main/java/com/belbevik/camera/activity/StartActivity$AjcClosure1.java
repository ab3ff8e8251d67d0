/*
 * Lets Hugo's logAndExecute run StartActivity's onCreate body. run unpacks the state array that
 * onCreate built (activity, bundle, join point) and passes it to onCreate_aroundBody0.
 */
package com.belbevik.camera.activity;

import android.os.Bundle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class StartActivity$AjcClosure1 extends AroundClosure {
    /* synthetic */ public StartActivity$AjcClosure1(Object[] state) {
        super(state);
    }

    @Override public Object run(Object[] args) {
        Object[] state = this.state;
        StartActivity.onCreate_aroundBody0((StartActivity) (state[0]), (Bundle) (state[1]), (JoinPoint) (state[2]));
        return null;
    }
}
