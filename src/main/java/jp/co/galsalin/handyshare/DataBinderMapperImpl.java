package jp.co.galsalin.handyshare;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
   static {
      new SparseIntArray(0);
   }

   @Override
   public final List<DataBinderMapper> collectDependencies() {
      ArrayList<DataBinderMapper> list = new ArrayList<>(1);
      // Binding lookups for this module are delegated to the base adapters mapper returned here.
      list.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
      return list;
   }
}
