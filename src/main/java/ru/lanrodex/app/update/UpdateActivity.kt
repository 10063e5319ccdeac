/*
 * Turns Updater's state into a status line, a progress bar and one action button. onCreate
 * subscribes to state changes, renders the current state at once, and starts a check unless an
 * update is already "ready"; onDestroy drops the subscription. The status string picks the branch:
 * "ready" offers install or the settings screen, "error" offers a retry, and other states hide the
 * button.
 */
package ru.lanrodex.app.update

import android.os.Bundle
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import ru.lanrodex.app.R
import ru.lanrodex.app.databinding.ActivityUpdateBinding

/**
 * Экран обновления: показывает ход проверки и загрузки и предлагает
 * установить готовую версию.
 */
class UpdateActivity : ComponentActivity() {

    private lateinit var binding: ActivityUpdateBinding
    /**
     * Holds the function returned by Updater.observe, which is called in onDestroy to stop further
     * updates.
     */
    private var unsubscribe: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUpdateBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Both this button and Back close every activity in the task, not just this screen.
        binding.exit.setOnClickListener { finishAffinity() }
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    finishAffinity()
                }
            })

        // Rendering is posted to the UI thread because the views may only be changed there.
        unsubscribe = Updater.observe { s -> runOnUiThread { render(s) } }
        render(Updater.state())
        // A check starts for every status except "ready", including "error" and "downloading".
        if (Updater.state().status != "ready") Updater.checkNow()
    }

    override fun onDestroy() {
        unsubscribe?.invoke()
        super.onDestroy()
    }

    private fun render(s: Updater.State) {
        binding.progress.progress = s.percent
        binding.progress.isIndeterminate = s.status == "checking"

        when (s.status) {
            "ready" -> {
                // Без разрешения на установку кнопка ведёт в системные настройки.
                val allowed = Updater.installAllowed()
                binding.status.text =
                    getString(if (allowed) R.string.update_ready else R.string.update_sources_text)
                binding.action.visibility = View.VISIBLE
                binding.action.text =
                    getString(
                        if (allowed) R.string.update_install else R.string.update_sources_open
                    )
                // The permission is read again on click, because it may have been granted in
                // settings after the button text was last rendered.
                binding.action.setOnClickListener {
                    if (Updater.installAllowed()) Updater.install() else Updater.openInstallSettings()
                }
            }
            "error" -> {
                // Если причины нет, показываем общую строку.
                binding.status.text = s.error ?: getString(R.string.update_failed)
                binding.action.visibility = View.VISIBLE
                binding.action.text = getString(R.string.update_retry)
                binding.action.setOnClickListener { Updater.checkNow() }
            }
            "downloading" -> {
                binding.status.text = getString(R.string.update_downloading)
                binding.action.visibility = View.GONE
            }
            else -> {
                // Covers "checking" and any status not named above.
                binding.status.text = getString(R.string.update_checking)
                binding.action.visibility = View.GONE
            }
        }
    }
}
