package com.brivolor.checkpointreporter;

import com.brivolor.checkpointreporter.data.table.Database;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helper: starts the program on a Database as main() joins it, and drives its NetBeans
 * forms through their own fields on the event dispatch thread.
 */
public final class Gui {

    private Gui() {
    }

    /** Starts the program on a new, unnamed station log and shows its default view. */
    public static CheckpointReporter start() {
        return start(new Database("TEST"));
    }

    public static CheckpointReporter start(Database db) {
        return call(() -> {
            var core = new CheckpointReporter(db);
            JFrame frame = get(core, "frontend");
            frame.setSize(900, 700);
            frame.setVisible(true);
            core.showDefaultView();
            return core;
        });
    }

    public static void stop(CheckpointReporter core) {
        run(() -> ((JFrame) get(core, "frontend")).dispose());
    }

    /** The panel on the right of the main window. */
    public static JPanel view(CheckpointReporter core) {
        return call(() -> get(get(core, "frontend"), "currentView"));
    }

    public static String title(CheckpointReporter core) {
        return call(() -> ((JFrame) get(core, "frontend")).getTitle());
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object obj, String name) {
        for (Class<?> cls = obj.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field f = cls.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(obj);
            } catch (NoSuchFieldException ex) {
                // look in the superclass
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + obj.getClass());
    }

    public interface Action {
        void run() throws Exception;
    }

    public static void run(Action action) {
        call(() -> {
            action.run();
            return null;
        });
    }

    public static <T> T call(Callable<T> task) {
        var result = new AtomicReference<T>();
        var error = new AtomicReference<Exception>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(task.call());
                } catch (Exception ex) {
                    error.set(ex);
                }
            });
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
        if (error.get() != null) {
            throw new IllegalStateException(error.get());
        }
        return result.get();
    }

    public static void type(Object panel, String field, String text) {
        run(() -> ((JTextComponent) get(panel, field)).setText(text));
    }

    public static void click(Object panel, String button) {
        run(() -> ((AbstractButton) get(panel, button)).doClick(0));
    }

    /**
     * Clicks a button that is expected to open a modal message dialog, closes the dialog and
     * returns its message; null when no dialog appeared.
     */
    public static String clickForDialog(Object panel, String button) {
        SwingUtilities.invokeLater(() -> ((AbstractButton) get(panel, button)).doClick(0));
        for (int i = 0; i < 100; i++) {
            JDialog dialog = call(Gui::shownDialog);
            if (dialog != null) {
                return call(() -> {
                    var pane = find(dialog, JOptionPane.class);
                    dialog.dispose();
                    return String.valueOf(pane.getMessage());
                });
            }
            sleep(50);
        }
        return null;
    }

    private static JDialog shownDialog() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                return (JDialog) w;
            }
        }
        return null;
    }

    /** The first component of a type inside a container, depth first. */
    public static <T> T find(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
