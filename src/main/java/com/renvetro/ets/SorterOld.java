/*
 * Sorts the lines of a comma-separated text file by binary keys built from its first six fields,
 * then writes the lines in that order to another file. call reads the whole input into one byte
 * array and splits it into six byte ranges that DecodeTask parses in parallel, turning each
 * complete line into a row of longs holding its key plus the line's start offset and length. Lines
 * cut at range borders are rebuilt from one range's tail and the next range's head, gathered into
 * the static data array and sorted while the first line stays in place. Output offsets come from
 * the line lengths, and WriteTask copies the original line bytes into memory-mapped regions of the
 * output file. All working state is static and shared, so calls must not overlap.
 */
package com.renvetro.ets;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SorterOld {

    /**
     * Number of 8-byte longs each of the six key fields takes, which fixes its padded byte width.
     */
    static int longLength[] = { 1, 2, 1, 1, 2, 3 };
    static int colIndex[] = new int[longLength.length];
    static int byteLength[] = new int[longLength.length];
    // 0 left, 1 right, 2 transform
    static int types[] = { 1, 0, 1, 2, 1, 0 };
    static int threadCount = 6;
    /**
     * Upper bound on lines in the file, since data holds one row array per line.
     */
    static int recordCount = 1048575;
    static long[][] data = new long[recordCount][];
    static Object writeLock = new Object();
    static int totalLongLen = 0;
    static DecodeTask[] tasks;
    static int sIdx, lenIdx;
    static int currentRow = 0;

    static {
        // Lays out one row as the key longs of each field side by side, followed by two
        // bookkeeping slots; with these widths colIndex is 0,1,3,4,5,7, byteLength is
        // 8,16,8,8,16,24, totalLongLen is 12, sIdx is 10 and lenIdx is 11.
        colIndex[0] = 0;
        for (int i = 0; i < longLength.length; i++) {
            totalLongLen += longLength[i];
            byteLength[i] = 8 * longLength[i];
            if (i > 0) {
                colIndex[i] = colIndex[i - 1] + longLength[i - 1];
            }
        }
        // add start index and length
        totalLongLen += 2;

        // The decode tasks are created once and reused by every call, so their fields carry over
        // between runs.
        tasks = new DecodeTask[threadCount];
        for (int i = 0; i < threadCount; i++) {
            tasks[i] = new DecodeTask();
        }
        sIdx = totalLongLen - 2;
        lenIdx = totalLongLen - 1;
    }

    public void call(File inputFile, File outputFile, File tempDir) throws Exception {
        long start = System.currentTimeMillis();
        @SuppressWarnings("resource")
        FileInputStream fi = new FileInputStream(inputFile);
        FileChannel fc = fi.getChannel();
        // The size is cast to int and the file is held in one array, so it must stay below 2 GiB.
        int fileSize = (int) inputFile.length();
        ByteBuffer buffer = ByteBuffer.allocate(fileSize);
        fc.read(buffer);
        long end = System.currentTimeMillis();
        System.out.println("Read:" + (end - start));

        start = System.currentTimeMillis();

        byte[] biData = buffer.array();
        biData = Utils.endLastLine(biData);
        // The returned array may differ in length from the buffer, so every later bound uses its
        // length.
        fileSize = biData.length;

        // For a 1000-byte file: five ranges of 166 bytes starting at 0, 166, ... 664, and a last
        // range of 166 + 4 = 170 bytes starting at 830, ending exactly at 1000.
        int eachBlockSize = fileSize / threadCount;
        int balance = eachBlockSize + fileSize % threadCount;

        ExecutorService executors = Executors.newFixedThreadPool(threadCount);
        for (int i = 0; i < threadCount - 1; i++) {
            tasks[i].biData = biData;
            tasks[i].startIndex = i * eachBlockSize;
            tasks[i].blockSize = eachBlockSize;
            executors.submit(tasks[i]);
        }
        if (balance != 0) {
            tasks[threadCount - 1].biData = biData;
            tasks[threadCount - 1].startIndex = (threadCount - 1) * eachBlockSize;
            tasks[threadCount - 1].blockSize = balance;
            executors.submit(tasks[threadCount - 1]);
        } else {
            tasks[threadCount - 1].biData = biData;
            tasks[threadCount - 1].startIndex = (threadCount - 1) * eachBlockSize;
            tasks[threadCount - 1].blockSize = eachBlockSize;
            executors.submit(tasks[threadCount - 1]);
        }
        executors.shutdown();
        executors.awaitTermination(1L, TimeUnit.MINUTES);
        for (DecodeTask task : tasks) {
            if (task.error != null) {
                throw task.error;
            }
        }
        end = System.currentTimeMillis();
        System.out.println("Total Decode:" + (end - start));

        start = System.currentTimeMillis();
        // Each range's trailing partial line (lastStart, lastLen) plus the next range's row 0,
        // which ends at its first '\n', makes one whole line; e.g. 10 tail bytes and a 15-byte
        // head give a 25-byte line.
        DecodeTask tempTask = new DecodeTask();
        for (int i = 0; i < threadCount - 1; i++) {
            tempTask.biData = biData;
            tempTask.startIndex = tasks[i].lastStart;
            tempTask.blockSize = tasks[i].lastLen + tasks[i + 1].data[0][lenIdx];
            tempTask.capacity = 3;
            // row is reset to 1 on every pass so the line is decoded as a full row rather than
            // skipped like row 0, and because run leaves row at 2.
            tempTask.row = 1;
            tempTask.run();
            if (tempTask.error != null) {
                throw tempTask.error;
            }
            // Safe to keep this reference because the next run allocates a fresh array for
            // data[1].
            tasks[i].data[tasks[i].row++] = tempTask.data[1];
        }

        // Only task 0's row 0 is a real line (the first line of the file); every other row 0 is a
        // fragment already merged above.
        int row = 0;
        data[row++] = tasks[0].data[0];
        for (int i = 0; i < threadCount; i++) {
            for (int j = 1; j < tasks[i].row; j++) {
                data[row++] = tasks[i].data[j];
            }
        }
        end = System.currentTimeMillis();
        System.out.println("Re-Construncte:" + (end - start));

        // The sort below covers rows 1 to row - 1, so the first line of the file stays first in
        // the output.
        start = System.currentTimeMillis();
        (new QuitSort(10)).concurrentSort(data, 1, row - 1, 0, totalLongLen - 2);
        end = System.currentTimeMillis();
        System.out.println("Sort:" + (end - start));

        start = System.currentTimeMillis();
        @SuppressWarnings("resource")
        RandomAccessFile raf = new RandomAccessFile(outputFile, "rw");
        raf.setLength(0);
        FileChannel foc = raf.getChannel();
        MappedByteBuffer mbb = null;
        // The first key slot is no longer needed after sorting and is reused as the line's output
        // offset, a running sum of lengths; lengths 20, 35, 18 give offsets 0, 20, 55 and a file
        // size of 73.
        data[0][0] = 0;
        for (int i = 1; i < row; i++) {
            data[i][0] = data[i - 1][0] + data[i - 1][lenIdx];
        }

        if (row < 10) {
            // Fewer lines than groups: this thread writes them all.
            mbb = foc.map(FileChannel.MapMode.READ_WRITE, 0, data[row - 1][0] + data[row - 1][lenIdx]);
            new WriteTask(mbb, 0, row, biData).run();
            fi.close();
            foc.close();
            raf.close();
            return;
        }
        ExecutorService writeExecutors = Executors.newFixedThreadPool(10);
        // Ten groups of row / 10 lines, the last taking the remainder.
        int eachRows = row / 10;
        // Ten groups of row / 10 lines, the last taking the remainder; with 105 lines the groups
        // are [0,10) up to [80,90), then [90,105).
        int iStart = 0;
        int iEnd = eachRows;
        // Each group maps just the output bytes from its first line's offset through its last
        // line's end; a READ_WRITE mapping past the end grows the file, which was truncated to
        // zero above.
        mbb = foc.map(FileChannel.MapMode.READ_WRITE, data[iStart][0],
                data[iEnd - 1][0] - data[iStart][0] + data[iEnd - 1][lenIdx]);
        writeExecutors.submit(new WriteTask(mbb, iStart, iEnd, biData));

        iStart += eachRows;
        iEnd += eachRows;
        mbb = foc.map(FileChannel.MapMode.READ_WRITE, data[iStart][0],
                data[iEnd - 1][0] - data[iStart][0] + data[iEnd - 1][lenIdx]);
        writeExecutors.submit(new WriteTask(mbb, iStart, iEnd, biData));

        iStart += eachRows;
        iEnd += eachRows;
        mbb = foc.map(FileChannel.MapMode.READ_WRITE, data[iStart][0],
                data[iEnd - 1][0] - data[iStart][0] + data[iEnd - 1][lenIdx]);
        writeExecutors.submit(new WriteTask(mbb, iStart, iEnd, biData));

        iStart += eachRows;
        iEnd += eachRows;
        mbb = foc.map(FileChannel.MapMode.READ_WRITE, data[iStart][0],
                data[iEnd - 1][0] - data[iStart][0] + data[iEnd - 1][lenIdx]);
        writeExecutors.submit(new WriteTask(mbb, iStart, iEnd, biData));

        iStart += eachRows;
        iEnd += eachRows;
        mbb = foc.map(FileChannel.MapMode.READ_WRITE, data[iStart][0],
                data[iEnd - 1][0] - data[iStart][0] + data[iEnd - 1][lenIdx]);
        writeExecutors.submit(new WriteTask(mbb, iStart, iEnd, biData));

        iStart += eachRows;
        iEnd += eachRows;
        mbb = foc.map(FileChannel.MapMode.READ_WRITE, data[iStart][0],
                data[iEnd - 1][0] - data[iStart][0] + data[iEnd - 1][lenIdx]);
        writeExecutors.submit(new WriteTask(mbb, iStart, iEnd, biData));

        iStart += eachRows;
        iEnd += eachRows;
        mbb = foc.map(FileChannel.MapMode.READ_WRITE, data[iStart][0],
                data[iEnd - 1][0] - data[iStart][0] + data[iEnd - 1][lenIdx]);
        writeExecutors.submit(new WriteTask(mbb, iStart, iEnd, biData));

        iStart += eachRows;
        iEnd += eachRows;
        mbb = foc.map(FileChannel.MapMode.READ_WRITE, data[iStart][0],
                data[iEnd - 1][0] - data[iStart][0] + data[iEnd - 1][lenIdx]);
        writeExecutors.submit(new WriteTask(mbb, iStart, iEnd, biData));

        iStart += eachRows;
        iEnd += eachRows;
        mbb = foc.map(FileChannel.MapMode.READ_WRITE, data[iStart][0],
                data[iEnd - 1][0] - data[iStart][0] + data[iEnd - 1][lenIdx]);
        writeExecutors.submit(new WriteTask(mbb, iStart, iEnd, biData));

        iStart += eachRows;
        iEnd = row;
        mbb = foc.map(FileChannel.MapMode.READ_WRITE, data[iStart][0],
                data[iEnd - 1][0] - data[iStart][0] + data[iEnd - 1][lenIdx]);
        writeExecutors.submit(new WriteTask(mbb, iStart, iEnd, biData));
        writeExecutors.shutdown();
        writeExecutors.awaitTermination(1L, TimeUnit.MINUTES);
        fi.close();
        foc.close();
        raf.close();
        end = System.currentTimeMillis();
        System.out.println("Write:" + (end - start));

    }

    /**
     * Sorts input.csv in the working directory into output.csv; no temp directory is passed, and
     * call never reads it.
     */
    public static void main(String[] args) throws Exception {

        long start = System.currentTimeMillis();
        (new SorterOld()).call(new File("input.csv"), new File("output.csv"), null);
        long end = System.currentTimeMillis();
        System.out.println("Total:" + (end - start));
    }

    /**
     * Copies the lines at sorted positions start to end - 1 from the input bytes into one mapped
     * output region.
     */
    private static class WriteTask implements Runnable {
        MappedByteBuffer mbb = null;
        public int start;
        public int end;
        public byte[] biData;

        public WriteTask(MappedByteBuffer mbb, int start, int end, byte[] biData) {
            this.mbb = mbb;
            this.start = start;
            this.end = end;
            this.biData = biData;
        }

        @Override
        public void run() {
            for (int i = start; i < end; i++) {
                // A new mapping starts at position 0 and each put advances it, so the lines land
                // back to back at the offsets call computed.
                mbb.put(biData, (int) data[i][sIdx], (int) data[i][lenIdx]);
            }
        }
    }

    /**
     * Parses one byte range of the input into rows: row 0 is whatever comes before the first '\n',
     * each later row is a complete line with its decoded key, and the bytes after the last '\n'
     * are left as lastStart and lastLen.
     */
    private static class DecodeTask implements Runnable {

        public byte[] biData;
        public int startIndex = 0;
        public long blockSize = 0;
        /**
         * Index of the row being filled; after run it equals the number of rows ended by a '\n'.
         */
        public int row = 0;
        /**
         * With these constants each task holds at most 174862 rows; passing that limit makes
         * data[++row] throw, and the error is passed to call.
         */
        public int capacity = recordCount / threadCount + 100;
        public long[][] data = new long[capacity][];
        /**
         * Start and length of the partial line at the range's end, read by call to rebuild the
         * line split across ranges.
         */
        public int lastStart = 0;
        public int lastLen = 0;
        /**
         * What stopped run() early, such as a field longer than its slot; call() throws it.
         */
        public Exception error;

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            int col = 0;
            int rowStart = startIndex;
            int colStart = startIndex;
            // 32 bytes fit the widest field slot of 24; clearData stays all zero and supplies the
            // padding.
            byte[] tempData = new byte[32];
            byte[] clearData = new byte[32];
            int length = 0;
            int i = 0;

            data[row] = new long[totalLongLen];
            try {
                for (i = startIndex; i < startIndex + blockSize; i++) {

                    byte c = biData[i];

                    // A line is committed only on '\n', which Utils.endLastLine adds to a last
                    // line without one.
                    if (c == '\n') {
                        // The length counts the '\n', so writing lines back-to-back reproduces the
                        // line breaks.
                        data[row][sIdx] = rowStart;
                        data[row][lenIdx] = (i - rowStart + 1);
                        rowStart = i + 1;
                        colStart = rowStart;
                        col = 0;
                        length = 0;
                        data[++row] = new long[totalLongLen];
                    } else if (c == ',' || c == '.' || c == '\r') {

                        // Row 0 may start mid-line or be the first line, so only its length is
                        // tracked. Fields after the sixth are not sorted on.
                        if (row == 0 || col >= types.length) {
                            length++;
                            continue;
                        }

                        // A field longer than byteLength makes diffLen negative; the copy then
                        // throws, and call() throws the error.
                        int diffLen = byteLength[col] - length;
                        if (types[col] == 0) {
                            System.arraycopy(biData, colStart, tempData, 0, length);
                            System.arraycopy(clearData, 0, tempData, length, diffLen);
                        }
                        if (types[col] == 1) {
                            System.arraycopy(clearData, 0, tempData, 0, diffLen);
                            System.arraycopy(biData, colStart, tempData, diffLen, length);
                        }
                        // Takes bytes 6..9 (year), then 0..1 (month), then 3..4 (day) of the field
                        // into 8 bytes; the field must be at least 10 bytes and its actual length
                        // is ignored.
                        if (types[col] == 2) {
                            System.arraycopy(biData, colStart + 6, tempData, 0, 4);
                            System.arraycopy(biData, colStart, tempData, 4, 2);
                            System.arraycopy(biData, colStart + 3, tempData, 6, 2);
                        }

                        // Packs each 8 bytes big-endian, so the field's first byte becomes the
                        // most significant byte of its long; a 16-byte field fills two consecutive
                        // longs.
                        for (int k = 0; k < longLength[col]; k++) {
                            int t = k * 8;
                            data[row][colIndex[col] + k] = (((long) tempData[t] & 0xFF) << 56)
                                    | (((long) tempData[t + 1] & 0xFF) << 48) | (((long) tempData[t + 2] & 0xFF) << 40)
                                    | (((long) tempData[t + 3] & 0xFF) << 32) | (((long) tempData[t + 4] & 0xFF) << 24)
                                    | (((long) tempData[t + 5] & 0xFF) << 16) | (((long) tempData[t + 6] & 0xFF) << 8)
                                    | ((long) tempData[t + 7] & 0xFF);
                        }
                        // The next field starts after the delimiter.
                        colStart = (i + 1);
                        length = 0;
                        // ',', '.' and '\r' all end a field.
                        col++;
                        continue;
                    } else {
                        length++;
                    }
                }
            } catch (Exception e) {
                // Prints the position, row, slot width and field length at the failure before
                // passing it on.
                System.out.println(i + " " + row + " " + byteLength[col] + " " + length);
                error = e;
            }
            // At this point i is the range end, so with a range ending at 100 and the last '\n' at
            // 89, rowStart is 90 and lastLen is 10.
            lastStart = rowStart;
            if (i - rowStart != 0) {
                lastLen = i - rowStart;
            }
            long end = System.currentTimeMillis();
            System.out.println("Decode:" + (end - start));
        }

    }
}
