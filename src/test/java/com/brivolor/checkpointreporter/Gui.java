package com.brivolor.checkpointreporter;

import com.brivolor.checkpointreporter.data.table.Database;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helper: starts the program on a Database as main() joins it, and drives its NetBeans
 * forms through their own fields on the event dispatch thread.
 */
public final class Gui {

    private Gui() {
    }

    /** What the event dispatch thread threw since the program was started. */
    private static final List<Throwable> ERRORS = new ArrayList<>();

    /** Starts the program on a new, unnamed station log and shows its default view. */
    public static CheckpointReporter start() {
        return start(new Database("TEST"));
    }

    public static CheckpointReporter start(Database db) {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            synchronized (ERRORS) {
                ERRORS.add(e);
            }
        });
        return call(() -> {
            var core = new CheckpointReporter(db);
            JFrame frame = get(core, "frontend");
            frame.setSize(900, 700);
            frame.setVisible(true);
            core.showDefaultView();
            return core;
        });
    }

    /** Starts the program, runs a job on it and closes it again. */
    public static void with(java.util.function.Consumer<CheckpointReporter> job) {
        var core = start();
        try {
            job.accept(core);
        } finally {
            stop(core);
        }
    }

    /** Closes the main window; fails if anything was thrown on the event dispatch thread. */
    public static void stop(CheckpointReporter core) {
        run(() -> ((JFrame) get(core, "frontend")).dispose());
        synchronized (ERRORS) {
            var errors = new ArrayList<>(ERRORS);
            ERRORS.clear();
            if (!errors.isEmpty()) {
                throw new AssertionError("Thrown on the event dispatch thread", errors.get(0));
            }
        }
    }

    public static JTree navTree(CheckpointReporter core) {
        return call(() -> get(get(core, "frontend"), "navTree"));
    }

    /** Expands every node of the navigation tree, as a user opening each one. */
    public static void expandAll(CheckpointReporter core) {
        run(() -> {
            JTree tree = navTree(core);
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.expandRow(row);
            }
        });
    }

    /** The labels of the navigation tree's rows as the user sees them. */
    public static List<String> treeRows(CheckpointReporter core) {
        return call(() -> {
            JTree tree = navTree(core);
            var out = new ArrayList<String>();
            for (int row = 0; row < tree.getRowCount(); row++) {
                out.add(tree.getPathForRow(row).getLastPathComponent().toString());
            }
            return out;
        });
    }

    /** The navigation tree's nodes as they stand, one "Events/Event/Divisions/Name" path each. */
    public static List<String> treePaths(CheckpointReporter core) {
        return call(() -> {
            var model = navTree(core).getModel();
            var out = new ArrayList<String>();
            walk(model, model.getRoot(), model.getRoot().toString(), out);
            return out;
        });
    }

    private static void walk(javax.swing.tree.TreeModel model, Object node, String path, List<String> out) {
        out.add(path);
        for (int i = 0; i < model.getChildCount(node); i++) {
            Object child = model.getChild(node, i);
            walk(model, child, path + "/" + child, out);
        }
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
        if (SwingUtilities.isEventDispatchThread()) {
            try {
                return task.call();
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }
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
     * Clicks a button that is expected to open a modal dialog, answers it with OK or Yes and
     * returns its message; null when no dialog appeared.
     */
    public static String clickForDialog(Object panel, String button) {
        var done = new java.util.concurrent.CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            try {
                ((AbstractButton) get(panel, button)).doClick(0);
            } finally {
                done.countDown();
            }
        });
        String message = null;
        for (int i = 0; i < 100 && message == null && done.getCount() > 0; i++) {
            JDialog dialog = call(Gui::shownDialog);
            if (dialog != null) {
                // let the dialog finish showing first: its own shown handler resets the answer
                sleep(200);
                message = call(() -> {
                    var pane = find(dialog, JOptionPane.class);
                    pane.setValue(JOptionPane.YES_OPTION);
                    dialog.dispose();
                    return String.valueOf(pane.getMessage());
                });
            } else {
                sleep(50);
            }
        }
        // wait for the rest of the button's action, which goes on after the dialog closes
        try {
            done.await(10, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        return message;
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
