/*
 * Binds the main screen's views to typed fields. Inflate expands the layout, attaches the root to
 * a parent only on request and hands it to bind. Bind looks up four children by id, stopping at
 * the first missing one, and returns a binding that also exposes the root FrameLayout itself as a
 * field.
 */
package ru.lanrodex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;

import ru.lanrodex.app.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout offline;

  @NonNull
  public final Button retry;

  @NonNull
  public final FrameLayout root;

  @NonNull
  public final Button serverSettings;

  @NonNull
  public final WebView web;

  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout offline,
      @NonNull Button retry, @NonNull FrameLayout root, @NonNull Button serverSettings,
      @NonNull WebView web) {
    this.rootView = rootView;
    this.offline = offline;
    this.retry = retry;
    this.root = root;
    this.serverSettings = serverSettings;
    this.web = web;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed so the inflater returns the layout root; attaching happens separately
    // below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // On the first null lookup, id still holds that view's id, so the exception below can name
    // exactly which view is missing.
    missingId: {
      id = R.id.offline;
      LinearLayout offline = ViewBindings.findChildViewById(rootView, id);
      if (offline == null) {
        break missingId;
      }

      id = R.id.retry;
      Button retry = ViewBindings.findChildViewById(rootView, id);
      if (retry == null) {
        break missingId;
      }

      // The root field is the passed view itself, cast rather than looked up, so it can never be
      // reported as missing. It and rootView are the same object, and the cast throws
      // ClassCastException if the layout root is not a FrameLayout.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.serverSettings;
      Button serverSettings = ViewBindings.findChildViewById(rootView, id);
      if (serverSettings == null) {
        break missingId;
      }

      id = R.id.web;
      WebView web = ViewBindings.findChildViewById(rootView, id);
      if (web == null) {
        break missingId;
      }

      return new ActivityMainBinding((FrameLayout) rootView, offline, retry, root, serverSettings,
          web);
    }
    // Resolves the id of the failed lookup into a resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
