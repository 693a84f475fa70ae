package androidx.databinding;

/** Stand-in for what the data-binding compiler generates in every app (no instance @BindingAdapters here, so empty). */
public interface DataBindingComponent {}
