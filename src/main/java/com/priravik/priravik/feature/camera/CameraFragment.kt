/*
 * Shows a CameraX preview with still capture and returns the captured photo to the hosting
 * activity as its result. newInstance packs the facing and orientation into arguments;
 * onCreateView turns the facing into cameraRestrictions and restores any saved selector, then
 * onStart binds preview and capture to this fragment's lifecycle once the camera provider is
 * ready, and applies the requested orientation. A capture, a capture error or a binding error each
 * end the activity through finishWithResult. The switch button toggles cameraSelector and rebinds,
 * and onSaveInstanceState keeps the current facing unless it is forced.
 */
package com.priravik.priravik.feature.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import app.account.storage.PictureType
import databinding.CameraFragmentBinding
import app.dialog.BaseSnackFragment
import com.google.common.util.concurrent.ListenableFuture
import java.io.File
import logging.Logger

class CameraFragment : BaseSnackFragment() {

    companion object {
        private const val EXTRA_CAMERA = "extra_camera"
        private const val EXTRA_ORIENTATION = "extra_orientation"

        /**
         * onCreateView calls requireArguments, so the fragment must be built here rather than with
         * the bare constructor, or it throws on create.
         */
        fun newInstance(camera: CameraFacing, orientation: CameraOrientation): CameraFragment {
            val fragment =
                CameraFragment()
            val arguments = Bundle()
            arguments.putSerializable(EXTRA_CAMERA, camera)
            arguments.putSerializable(EXTRA_ORIENTATION, orientation)
            fragment.arguments = arguments
            return fragment
        }
    }

    private lateinit var binding: CameraFragmentBinding
    private var imageCapture: ImageCapture? = null

    /**
     * Set in onCreateView; resolveCameraSelector and onSaveInstanceState read it, so neither may
     * run before the view is created.
     */
    private lateinit var cameraRestrictions: CameraFacing

    /**
     * Null means no selector is chosen yet; resolveCameraSelector then derives one from
     * cameraRestrictions and stores it here.
     */
    private var cameraSelector: CameraSelector? = null

    /**
     * Evaluated once, on first use; anything other than the two forced values, including missing
     * arguments, gives sensor-driven orientation.
     */
    private val orientationLazy = lazy {
        when (arguments?.get(EXTRA_ORIENTATION)) {
            CameraOrientation.FORCE_PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            CameraOrientation.FORCE_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
    }

    //region onClick

    private fun onCaptureClicked(view: View) {
        takePhoto()
    }

    private fun onSwitchCameraClicked(view: View) {
        // Anything that is not the default back camera, null included, maps to back, so back goes
        // to front and front goes back to back.
        cameraSelector = when (cameraSelector) {
            CameraSelector.DEFAULT_BACK_CAMERA -> CameraSelector.DEFAULT_FRONT_CAMERA
            else -> CameraSelector.DEFAULT_BACK_CAMERA
        }
        // Rebinding is safe because bindUseCases unbinds everything before it binds the new
        // selector.
        bindCamera()
    }

    //endregion

    //region Main logic

    private fun bindCameraWithOrientation() {
        bindCamera()
        // The orientation is requested right away, while the binding itself runs later, when the
        // provider future completes.
        requireActivity().requestedOrientation = resolveRequestedOrientation()
    }

    private fun bindCamera() {
        val context = requireContext()

        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)

        // The listener runs on the main thread only after the future completes, so the get()
        // inside bindUseCases returns without waiting.
        cameraProviderFuture.addListener(
            { bindUseCases(cameraProviderFuture, this, context) },
            ContextCompat.getMainExecutor(context)
        )
    }

    private fun bindUseCases(
        cameraProviderFuture: ListenableFuture<ProcessCameraProvider>,
        fragment: CameraFragment,
        context: Context
    ) {
        val cameraProvider: ProcessCameraProvider = cameraProviderFuture.get()

        val preview = Preview.Builder().build()
        preview.setSurfaceProvider(binding.viewFinder.surfaceProvider)

        val rotation: Int = context.display?.rotation ?: Surface.ROTATION_0

        // Replaces any earlier capture use case; until the first bind completes the field stays
        // null and takePhoto cancels the activity.
        imageCapture = ImageCapture.Builder()
            .setJpegQuality(100)
            .setTargetRotation(rotation)
            .build()

        // This local shadows the field of the same name; resolveCameraSelector still updates the
        // field when it derives a selector.
        val cameraSelector: CameraSelector = resolveCameraSelector()

        try {

            // Clearing earlier use cases first lets a switch or a repeated onStart bind again
            // without stacking bindings.
            cameraProvider.unbindAll()

            cameraProvider.bindToLifecycle(
                fragment,
                cameraSelector,
                preview,
                imageCapture
            )

        } catch (e: Exception) {

            Logger.instance.error(e, "Use case binding failed")

            // A failed bind gives up on the screen: the activity finishes with RESULT_CANCELED.
            finishWithResult(null, e)
        }
    }

    private fun takePhoto() {
        val tempImageCapture = imageCapture

        if (tempImageCapture == null) {
            finishWithResult(null, RuntimeException("imageCapture == null"))
            return
        }

        val context = requireContext()

        // The file name is fixed, so each capture overwrites the previous one in the TEMP picture
        // directory.
        val photoFile = File(
            context.getDir(PictureType.TEMP.dir, Context.MODE_PRIVATE),
            "camera",
        )

        val outputOptions: ImageCapture.OutputFileOptions =
            ImageCapture.OutputFileOptions.Builder(
                photoFile
            ).build()

        tempImageCapture.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(context),
            object : ImageCapture.OnImageSavedCallback {

                override fun onError(e: ImageCaptureException) {
                    Logger.instance.error(e, "Photo capture failed: ${e.message}")

                    finishWithResult(null, e)
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    Logger.instance.info("Photo capture succeeded: ${output.savedUri}")

                    finishWithResult(output.savedUri, null)
                }
            })
    }

    /**
     * A non-null exception always yields RESULT_CANCELED with no data; otherwise RESULT_OK carries
     * the uri as data, even when it is null. The activity finishes either way.
     */
    private fun finishWithResult(uri: Uri?, e: Exception?) {
        val activity = requireActivity()

        if (e != null) {
            activity.setResult(Activity.RESULT_CANCELED)
        } else {
            activity.setResult(Activity.RESULT_OK, Intent().setData(uri))
        }

        activity.finish()
    }

    /**
     * Forced facings ignore the field. Other facings reuse a selector chosen by a switch or a
     * restore, or else map cameraRestrictions and cache the result, so a later switch is not
     * overridden on rebind.
     */
    private fun resolveCameraSelector(): CameraSelector {
        return when (cameraRestrictions) {
            CameraFacing.FORCE_BACK -> CameraSelector.DEFAULT_BACK_CAMERA

            CameraFacing.FORCE_FRONT -> CameraSelector.DEFAULT_FRONT_CAMERA

            else ->
                cameraSelector
                    ?: CameraSelectorMapper.toCameraSelector(cameraRestrictions).also {
                        cameraSelector = it
                    }
        }
    }

    private fun resolveRequestedOrientation(): Int {
        return orientationLazy.value
    }

    //endregion

    //region Override methods

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val args = requireArguments()
        // A missing or non-CameraFacing argument falls back to BACK.
        val cameraFacing = args.getSerializable(EXTRA_CAMERA) as? CameraFacing

        cameraRestrictions = cameraFacing ?: CameraFacing.BACK

        binding = CameraFragmentBinding.inflate(inflater, container, false)

        binding.takePhotoButton.setOnClickListener(::onCaptureClicked)

        // With a forced facing the switch button is hidden and gets no listener, since
        // resolveCameraSelector would ignore a toggle anyway.
        if (cameraRestrictions == CameraFacing.FORCE_BACK || cameraRestrictions == CameraFacing.FORCE_FRONT) {
            binding.btnSwitchCamera.visibility = View.GONE
            binding.btnSwitchCamera.setOnClickListener(null)
        } else {
            binding.btnSwitchCamera.visibility = View.VISIBLE
            binding.btnSwitchCamera.setOnClickListener(::onSwitchCameraClicked)
        }

        // Restore cameraSelector
        var tempCameraSelector: CameraFacing? = null

        // The saved-state bundle reuses the EXTRA_CAMERA key but is a separate bundle from the
        // arguments.
        if (savedInstanceState != null) {
            tempCameraSelector = savedInstanceState.getSerializable(EXTRA_CAMERA) as? CameraFacing
        }

        // With no saved state this stays null, and the selector is derived from cameraRestrictions
        // when the camera is bound.
        cameraSelector = tempCameraSelector?.let(CameraSelectorMapper::toCameraSelector)

        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Forced facings store nothing, because the selector is fixed by the arguments.
        when (cameraRestrictions) {
            CameraFacing.FORCE_FRONT, CameraFacing.FORCE_BACK -> {}

            else -> {
                outState.putSerializable(
                    EXTRA_CAMERA,
                    if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                        CameraFacing.BACK
                    } else {
                        CameraFacing.FRONT
                    }
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back to the foreground rebinds the camera and reapplies
        // the orientation.
        bindCameraWithOrientation()
    }

    //endregion
}
