/*
 * Binds a layout made of a single RecyclerView that is both the root and the types list. bind
 * performs no child lookups, and inflate loads the layout and delegates to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.base.R;

public final class FragmentKasproWalletTopUpTypesListBinding {
  @NonNull
  private final RecyclerView rootView;

  /**
   * The same object as rootView. The layout's root is the list itself.
   */
  @NonNull
  public final RecyclerView typesList;

  private FragmentKasproWalletTopUpTypesListBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView typesList) {
    this.rootView = rootView;
    this.typesList = typesList;
  }

  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentKasproWalletTopUpTypesListBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The root is never attached during inflation. attachToParent true adds it afterward and needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.fragment_kaspro_wallet_top_up_types_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentKasproWalletTopUpTypesListBinding bind(@NonNull View rootView) {
    // Despite the NonNull annotation, a null root is rejected here with a NullPointerException
    // whose message is the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The root itself is the list, so the only failure left is a ClassCastException when the root
    // is not a RecyclerView.
    RecyclerView typesList = (RecyclerView) rootView;
    return new FragmentKasproWalletTopUpTypesListBinding((RecyclerView) rootView, typesList);
  }
}
