package androidx.databinding;

/** The data-binding compiler's app-level mapper (generated form, written by hand): the app's merged mapper, over the app's own mapper and the pdflibrary's. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.allalin.articlelibrary.DataBinderMapperImpl());
    addMapper(new com.allalin.pdflibrary.DataBinderMapperImpl());
  }
}
