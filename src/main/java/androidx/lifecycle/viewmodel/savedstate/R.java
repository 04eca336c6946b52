package androidx.lifecycle.viewmodel.savedstate;

public final class R {
	private R(){}

	public static final class id {
		private id(){}

		/**
		 * Tag key for the SavedStateRegistryOwner of a view tree.
		 */
		public static final int view_tree_saved_state_registry_owner = 0x7f0a058e;

		/**
		 * Tag key for the ViewModelStoreOwner of a view tree.
		 */
		public static final int view_tree_view_model_store_owner = 0x7f0a058f;
	}
}
