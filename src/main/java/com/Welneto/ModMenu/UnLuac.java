package com.Welneto.ModMenu;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import unluac.Configuration;
import unluac.assemble.AssemblerException;

public class UnLuac {
    // 遍历目标文件夹中的所有文件，包括子文件夹中的文件
    public static void getAllFilesInDir(File dir, List<String> filePaths) {
        // Recursion depth follows folder nesting. Any path that is not a directory, even one that
        // does not exist, is added as its absolute path, so passing a single file gives a
        // one-element list.
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            // listFiles returns null when the folder cannot be read, and that folder then adds
            // nothing.
            if (files != null) {
                for (File file : files) {
                    getAllFilesInDir(file, filePaths);
                }
            }
        } else {
            filePaths.add(dir.getAbsolutePath());
        }
    }

    public static void createDirIfNotExists(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            try {
                // 不存在则创建目标文件夹
                Files.createDirectories(Paths.get(dirPath));
                System.out.println("目标文件夹已创建: " + dirPath);
            } catch (IOException e) {
                // Failures are only printed, not thrown, so the caller carries on either way.
                e.printStackTrace();
                System.out.println("创建目标文件夹时发生错误: " + dirPath);
            }
        } else {
            System.out.println("目标文件夹已存在: " + dirPath);
        }
    }

    /**
     * Returns a new array one byte longer, or null when the input is shorter than 14 bytes or byte
     * 5 is not 1. The edit is made on a clone, so the caller's array is unchanged. Example: 20
     * bytes with byte 5 equal to 1 give 21 bytes. Indices 0–13 are copied with index 5 set to 0,
     * 0x04 goes at index 14, and the old 14–19 move to 15–20. With exactly 14 bytes the last copy
     * has length 0 and 0x04 becomes the final byte.
     */
    public static byte[] fixBytecode(byte[] bytecode) {
        // 检查输入字节数组是否至少有14个字节
        if (bytecode.length >= 14 && bytecode[5] == 1) { // 检查第6个字节（下标5）是否为目标值
            try {
                // 使用输入字节数组的克隆
                byte[] fixedBytecode = bytecode.clone();

                // 将目标值替换为0
                fixedBytecode[5] = 0x00;

                // One extra slot makes room for the inserted byte, so everything after index 13
                // shifts right by one.
                byte[] newFixedBytecode = new byte[fixedBytecode.length + 1];

                System.arraycopy(fixedBytecode, 0, newFixedBytecode, 0, 14);

                // 在新数组下标14的位置插入字节0x04
                newFixedBytecode[14] = 0x04;

                // 复制剩余的部分
                System.arraycopy(fixedBytecode, 14, newFixedBytecode, 15, fixedBytecode.length - 14);

                // 返回修复后的字节数组
                return newFixedBytecode;
            } catch (Exception e) {

                // 打印异常信息
                e.printStackTrace();

                // 发生异常时返回空值
                return null;
            }
        } else {

            // 如果条件不满足，返回空值
            return null;
        }
    }

    public static byte[] decompileLua(Object input, Configuration config) {
        File tempInputFile = null;
        File tempOutputFile = null;
        try {
            // 创建输入和输出的临时文件
            tempInputFile = File.createTempFile("unluac_temp_Input", ".luac");
            tempOutputFile = File.createTempFile("unluac_temp_output", ".lua");

            if (input instanceof String) {
                byte[] inputData = Files.readAllBytes(Paths.get((String) input));
                byte[] fixedBytecode = fixBytecode(inputData);
                // Returning here still runs finally, so both temporary files created above are
                // deleted.
                if (fixedBytecode == null) return null;
                FileOutputStream fixedFos = new FileOutputStream(tempInputFile);
                fixedFos.write(fixedBytecode);
                fixedFos.close();
            } else if (input instanceof byte[]) {
                byte[] fixedBytecode = fixBytecode((byte[]) input);
                if (fixedBytecode == null) return null;
                FileOutputStream fixedFos = new FileOutputStream(tempInputFile);
                fixedFos.write(fixedBytecode);
                fixedFos.close();
            }

            // 调用反编译方法
            unluac.Main.decompile(tempInputFile.getAbsolutePath(), tempOutputFile.getAbsolutePath(), config);
            // 读取输出文件中的结果并返回
            return Files.readAllBytes(tempOutputFile.toPath());
        } catch (IOException | IllegalArgumentException e) {
            // Only these two exception types are caught. Anything else thrown by unluac propagates
            // to the caller after finally has cleaned up.
            e.printStackTrace();
            return null;
        } finally {
            // 清理临时文件
            if (tempInputFile != null && tempInputFile.exists()) {
                // The result of delete is ignored, so a file that cannot be removed is simply left
                // behind.
                tempInputFile.delete();
            }
            if (tempOutputFile != null && tempOutputFile.exists()) {
                tempOutputFile.delete();
            }
        }
    }

    public static byte[] disassembleLua(Object input) {
        File tempInputFile = null;
        File tempOutputFile = null;
        try {
            // 创建输入和输出的临时文件
            tempInputFile = File.createTempFile("unluac_temp_input", ".luac");
            tempOutputFile = File.createTempFile("unluac_temp_output", ".asm");

            if (input instanceof String) {
                byte[] inputData = Files.readAllBytes(Paths.get((String) input));
                byte[] fixedBytecode = fixBytecode(inputData);
                if (fixedBytecode == null) return null;
                FileOutputStream fixedFos = new FileOutputStream(tempInputFile);
                fixedFos.write(fixedBytecode);
                fixedFos.close();
            } else if (input instanceof byte[]) {
                byte[] fixedBytecode = fixBytecode((byte[]) input);
                if (fixedBytecode == null) return null;
                FileOutputStream fixedFos = new FileOutputStream(tempInputFile);
                fixedFos.write(fixedBytecode);
                fixedFos.close();
            }

            // 调用反汇编方法
            unluac.Main.disassemble(tempInputFile.getAbsolutePath(), tempOutputFile.getAbsolutePath());
            // 读取输出文件中的结果并返回
            return Files.readAllBytes(tempOutputFile.toPath());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // 清理临时文件
            if (tempInputFile != null && tempInputFile.exists()) {
                tempInputFile.delete();
            }
            if (tempOutputFile != null && tempOutputFile.exists()) {
                tempOutputFile.delete();
            }
        }
    }

    /**
     * Runs in the opposite direction: the input is assembly text, written to the temp file
     * unchanged without fixBytecode. It is assembled into a .luac file whose bytes are returned.
     * IOException and AssemblerException yield null.
     */
    public static byte[] assembleLua(Object input) {
        File tempInputFile = null;
        File tempOutputFile = null;
        try {
            // 创建输入和输出的临时文件
            tempInputFile = File.createTempFile("unluac_temp_input", ".asm");
            tempOutputFile = File.createTempFile("unluac_temp_output", ".luac");

            if (input instanceof String) {
                byte[] inputData = Files.readAllBytes(Paths.get((String) input));
                FileOutputStream fos = new FileOutputStream(tempInputFile);
                fos.write(inputData);
                fos.close();
            } else if (input instanceof byte[]) {
                FileOutputStream fos = new FileOutputStream(tempInputFile);
                fos.write((byte[]) input);
                fos.close();
            }

            // 调用编译方法
            unluac.Main.assemble(tempInputFile.getAbsolutePath(), tempOutputFile.getAbsolutePath());
            // 读取输出文件中的结果并返回
            return Files.readAllBytes(tempOutputFile.toPath());
        } catch (IOException | AssemblerException e) {
            e.printStackTrace();
            return null;
        } finally {
            // 清理临时文件
            if (tempInputFile != null && tempInputFile.exists()) {
                tempInputFile.delete();
            }
            if (tempOutputFile != null && tempOutputFile.exists()) {
                tempOutputFile.delete();
            }
        }
    }

    public static void Start(Context context) {
        String targetDir = "/storage/emulated/0/Android/data/com.Welneto.ModMenu/LuacDump/";

        String basePathFilesDir = "/storage/emulated/0/Android/data/com.Welneto.ModMenu/Lua";
        List<String> filePaths = new ArrayList<>();
        // If the dump folder is missing, its own path lands in the list and the read below fails
        // with an IOException that is caught for that entry.
        getAllFilesInDir(new File(targetDir), filePaths);
        createDirIfNotExists(basePathFilesDir);
        for (String filePath : filePaths) {
            // The try sits inside the loop so one unreadable or unwritable file does not stop the
            // remaining ones.
            try {
                // 读取字节码文件
                byte[] inputData = Files.readAllBytes(Paths.get(filePath));

                // 反编译 Lua 字节码并获取源代码
                byte[] luaBytes = decompileLua(inputData, new Configuration());

                if (luaBytes != null) {
                    // 获取文件名
                    File file = new File(filePath);
                    String fileName = file.getName();

                    // 目标文件沿用原文件名
                    String targetFilePath = basePathFilesDir + File.separator + fileName;

                    // 将源代码保存到指定路径的目标文件
                    Files.write(Paths.get(targetFilePath), luaBytes);

                    System.out.println("反编译成功，源代码已保存：" + targetFilePath);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
