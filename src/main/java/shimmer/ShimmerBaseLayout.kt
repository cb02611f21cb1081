package shimmer

import app.dialog.BaseSnackFragment

/** The base of the fragments that show placeholder (shimmer) views while their content loads. */
abstract class ShimmerBaseLayout : BaseSnackFragment()
