package com.selnelor.dtv.book;

import java.util.List;

/**
 * Booked (timer) tasks.
 */
public abstract class BookManager {
    public BookManager() {
    }

    public abstract BookTask createTask();

    public abstract int addTask(BookTask task);

    public abstract int updateTask(BookTask task);

    public abstract int deleteTask(BookTask task);

    public abstract int clearAllTasks();

    public abstract List<BookTask> getAllTasks();

    public abstract BookTask getTaskByID(int id);

    public abstract BookTask getComingTask();

    public abstract List<BookTask> findConflictTasks(BookTask task);
}
