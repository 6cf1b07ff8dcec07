/*
 * Registers the data binding mapper for this package, which resolves no bindings, layout tags or
 * BR ids itself and names the base adapters mapper as its single dependency.
 */
package jp.co.galsalin.handyshare;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
   static {
      new SparseIntArray(0);
   }

   @Override
   public final List<DataBinderMapper> collectDependencies() {
      // Capacity one matches the single dependency added below.
      ArrayList<DataBinderMapper> list = new ArrayList<>(1);
      list.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
      return list;
   }

   // This module has no binding layouts, so its own lookups find nothing and the mappers above answer.
   @Override
   public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
      return null;
   }

   @Override
   public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
      return null;
   }

   @Override
   public int getLayoutId(String tag) {
      // Zero means the tag is unknown, whatever string is passed, including null.
      return 0;
   }

   @Override
   public String convertBrIdToString(int id) {
      // Null for every id, since this mapper holds no BR names.
      return null;
   }
}
