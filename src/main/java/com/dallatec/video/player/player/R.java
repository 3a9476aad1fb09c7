package com.dallatec.video.player.player;

public final class R {
	private R() {
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int ic_media_pause = 0x7f0700a8;
		public static final int ic_media_play = 0x7f0700a9;
		public static final int video_play_btn = 0x7f0700ef;
        public static final int cs_play_video_close = 0x7f070093;
        public static final int cs_play_video_speed = 0x7f070094;
	}

	public static final class id {
		private id() {
		}

		public static final int screen_video_overlay_container = 0x7f080174;
		public static final int pause = 0x7f08015a;
		public static final int time = 0x7f0801d2;
		public static final int time_current = 0x7f0801d3;
		public static final int mediacontroller_progress = 0x7f08011a;
		public static final int screen_video_container = 0x7f080173;
		public static final int screen_video_progress_bar = 0x7f080176;
		public static final int screen_video_skip = 0x7f080177;
		public static final int screen_video_play = 0x7f080175;
		public static final int screen_video_skip_container = 0x7f080178;
	}

	public static final class layout {
		private layout() {
		}

		public static final int chat_ui_full_screen_video = 0x7f0b0020;
		public static final int cs_media_controller = 0x7f0b0026;
	}

	public static final class string {
		private string() {
		}

		public static final int app_name = 0x7f0f001b;
	}
}
