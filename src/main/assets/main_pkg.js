// Boot script: MainActivity writes it to patch/main.js with the unpacked game's folder in place of the root.
jsb.fileUtils.addSearchPath("ROOT_PATH", true);
require("ROOT_PATH" + "main.js");
