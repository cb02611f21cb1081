package com.priravik.priravik.feature.cpf

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import app.analytics.CpfConfirmTracker
import app.binding.CpfBinding
import app.extensions.setVisible
import com.priravik.base.R
import com.priravik.priravik.ui.widgets.TextAccentButton

/**
 * The CPF form: the server verifies the number with the birth date. Confirmed: RESULT_OK with the
 * server's "message"; skipped (offered only when skippable): RESULT_CANCELED with extraSkipClicked.
 */
class CPFActivity : CPFBaseActivity() {

    companion object {
        private const val EXTRA_SKIPPABLE = "extraSkippable"

        fun createIntent(context: Context, skippable: Boolean): Intent =
            Intent(context, CPFActivity::class.java).putExtra(EXTRA_SKIPPABLE, skippable)

        fun newIntent(context: Context, skippable: Boolean): Intent = createIntent(context, skippable)
    }

    lateinit var cpfConfirmTracker: CpfConfirmTracker

    private val viewModel: CPFViewModel by viewModels()
    private lateinit var binding: CpfBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CpfBinding.inflate(layoutInflater)
        if (!setContentViewSafely(binding.root)) return

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }
        binding.cpfTitle.setText(R.string.cpf_title)

        val skippable = intent.getBooleanExtra(EXTRA_SKIPPABLE, false)
        cpfConfirmTracker.trackSkipButton(skippable)
        binding.skipButton.setVisible(skippable)
        binding.skipButton.setOnClickListener {
            cpfConfirmTracker.trackConfirmSkip()
            setResult(RESULT_CANCELED, Intent().putExtra(ConfirmIdentityActivity.EXTRA_SKIP_CLICKED, true))
            finish()
        }
        binding.confirmButton.setCallbacks(object : TextAccentButton.ButtonCallbacks {
            override fun onClick(index: Int) {
                cpfConfirmTracker.trackConfirmBtn()
                val cpf = binding.cpfInput.text?.toString().orEmpty()
                val birth = binding.dateInput.text?.toString().orEmpty()
                binding.cpfLayout.error = if (cpf.isBlank()) getString(R.string.field_empty) else null
                binding.dateLayout.error = if (birth.isBlank()) getString(R.string.field_empty) else null
                if (cpf.isBlank() || birth.isBlank()) {
                    cpfConfirmTracker.trackFieldsEmpty(cpf, birth)
                } else {
                    viewModel.confirmCpf(cpf, birth)
                }
            }
        })

        viewModel.isLoading.observe(this) {
            if (it) binding.loader.progressBar.show(this) else binding.loader.progressBar.hide(this)
        }
        viewModel.confirmResult.observe(this) { (success, message) ->
            if (success) {
                cpfConfirmTracker.trackConfirmSucceed()
                setResult(RESULT_OK, Intent().putExtra("message", message))
                finish()
            } else {
                cpfConfirmTracker.trackConfirmFail()
                binding.cpfLayout.error = message ?: getString(R.string.ProgramErrorMsg)
            }
        }
        // The rider is greeted by name; a CPF on file is to be checked, else to be entered.
        viewModel.name.observe(this) { name ->
            binding.cpfTitle.text = if (name.isNullOrBlank()) getString(R.string.cpf_title) else getString(R.string.cpf_title_name, name)
        }
        viewModel.isCpfFilled.observe(this) { filled ->
            binding.cpfDescription.setText(if (filled) R.string.cpf_description_filled else R.string.cpf_description_empty)
        }
        // A CPF the profile already has is shown for confirming
        viewModel.cpf.observe(this) { if (binding.cpfInput.text.isNullOrEmpty()) binding.cpfInput.setText(it) }
        viewModel.init(this)
    }

    override fun onBackPressed() {
        cpfConfirmTracker.trackConfirmBack()
        super.onBackPressed()
    }
}
