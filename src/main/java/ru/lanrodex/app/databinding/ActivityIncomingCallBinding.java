/*
 * Binds the incoming-call layout's views to typed fields. Each inflate overload expands the layout
 * resource, adds the root to a parent only when asked, and then passes the root to bind. Bind
 * looks up every child by id in a fixed order and builds the binding only if all of them are
 * found, so the layout must contain each looked-up id.
 */
package ru.lanrodex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;

import ru.lanrodex.app.R;

public final class ActivityIncomingCallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton answer;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final ImageButton decline;

  @NonNull
  public final TextView initial;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView title;

  /**
   * Private, so every instance comes from bind, and only after all six lookups have succeeded.
   */
  private ActivityIncomingCallBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton answer, @NonNull ImageView avatar, @NonNull ImageButton decline,
      @NonNull TextView initial, @NonNull TextView name, @NonNull TextView title) {
    this.rootView = rootView;
    this.answer = answer;
    this.avatar = avatar;
    this.decline = decline;
    this.initial = initial;
    this.name = name;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIncomingCallBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root comes back detached and without layout params from any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIncomingCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false, so it returns the inflated root rather than the parent. The
    // parent only supplies layout params, and the root is attached by hand just below when
    // attachToParent is set.
    View root = inflater.inflate(R.layout.activity_incoming_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIncomingCallBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // Each failed lookup leaves the labelled block with id set to that view's id. For example, if
    // answer is found but avatar is not, id is R.id.avatar and the thrown message names the avatar
    // resource.
    missingId: {
      id = R.id.answer;
      ImageButton answer = ViewBindings.findChildViewById(rootView, id);
      if (answer == null) {
        break missingId;
      }

      id = R.id.avatar;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.decline;
      ImageButton decline = ViewBindings.findChildViewById(rootView, id);
      if (decline == null) {
        break missingId;
      }

      id = R.id.initial;
      TextView initial = ViewBindings.findChildViewById(rootView, id);
      if (initial == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ActivityIncomingCallBinding((LinearLayout) rootView, answer, avatar, decline,
          initial, name, title);
    }
    // Turns the numeric id into its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
